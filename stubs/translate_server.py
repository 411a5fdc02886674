#!/usr/bin/python3
"""Stand-in for Google Cloud Translation API v2 (POST /language/translate/v2) on loopback.

Translates with Debian's `apertium` CLI (English as the pivot when no direct pair is installed)
and detects a missing source language with python3-langdetect. Usage: translate_server.py port
"""
import functools
import json
import subprocess
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

from langdetect import DetectorFactory, detect
from langdetect.detector_factory import init_factory

DetectorFactory.seed = 0
# langdetect's profiles are loaded once, before any request; its detection runs one at a time
init_factory()
DETECT = threading.Lock()

# ISO 639-1 codes the app sends -> the ISO 639-3 names apertium's pairs use
APERTIUM = {'af': 'afr', 'ar': 'ara', 'be': 'bel', 'bg': 'bul', 'br': 'bre', 'ca': 'cat', 'cs': 'ces',
            'cy': 'cym', 'da': 'dan', 'de': 'deu', 'el': 'ell', 'en': 'eng', 'eo': 'epo', 'es': 'spa',
            'eu': 'eus', 'fr': 'fra', 'ga': 'gle', 'gl': 'glg', 'hi': 'hin', 'id': 'ind', 'is': 'isl',
            'it': 'ita', 'kk': 'kaz', 'mk': 'mkd', 'ms': 'msa', 'mt': 'mlt', 'nb': 'nob', 'nl': 'nld',
            'nn': 'nno', 'no': 'nob', 'oc': 'oci', 'pl': 'pol', 'pt': 'por', 'ro': 'ron', 'ru': 'rus',
            'sk': 'slk', 'sl': 'slv', 'sv': 'swe', 'tt': 'tat', 'uk': 'ukr', 'ur': 'urd'}


def apertium_name(code):
    base = code.replace('_', '-').split('-')[0].lower()
    return APERTIUM.get(base, base)


def run(pair, text):
    out = subprocess.run(['apertium', '-u', pair], input=text, capture_output=True, text=True, check=True).stdout
    # apertium ends with a newline and may start with a space where it drops a pronoun: whitespace
    # the input did not have around it is removed
    return out.strip() if text == text.strip() else out


@functools.lru_cache(maxsize=None)
def installed_pairs():
    """apertium's installed pairs, e.g. eng-spa; read once, as they do not change while the server runs."""
    return subprocess.run(['apertium', '-l'], capture_output=True, text=True, check=True).stdout.split()


def translate(text, source, target):
    src, tgt = apertium_name(source), apertium_name(target)
    if src == tgt:
        return text
    pairs = installed_pairs()
    for chain in ([src + '-' + tgt], [src + '-eng', 'eng-' + tgt]):
        if all(pair in pairs for pair in chain):
            for pair in chain:
                text = run(pair, text)
            return text
    raise LookupError('Bad language pair: %s-%s' % (source, target))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if urllib.parse.urlparse(self.path).path.rstrip('/') != '/language/translate/v2':
            return self.answer(404, {'error': {'code': 404, 'message': 'Not found'}})
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        fields = urllib.parse.parse_qs(body)
        texts = fields.get('q', [])
        target, source = (fields.get(k, [None])[0] for k in ('target', 'source'))
        if not texts or not target:
            return self.answer(400, {'error': {'code': 400, 'message': 'Missing q or target'}})
        try:
            translations = []
            for text in texts:
                item = {}
                src = source
                if not src:
                    with DETECT:
                        src = item['detectedSourceLanguage'] = detect(text)
                item['translatedText'] = translate(text, src, target)
                translations.append(item)
        except Exception as e:
            return self.answer(400, {'error': {'code': 400, 'message': str(e)}})
        self.answer(200, {'data': {'translations': translations}})

    def log_message(self, *args):
        pass

    def answer(self, code, obj):
        data = json.dumps(obj, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1])
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
