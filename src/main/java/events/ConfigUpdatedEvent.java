package events;

/** Posted on greenrobot's EventBus after the remote config values have been stored. */
public class ConfigUpdatedEvent {
}
