// Stand-in for piemods.Protect, a protection loader bundled with the original APK (not a public
// library). initDcc() does nothing and decodes nothing.
package piemods;

public class Protect {
    public static void initDcc() {
    }
}
