#!/usr/bin/python3
"""Stand-in for Google Cloud Vision (v1) text detection, for the app's Cloud Vision client.

POST /v1/images:annotate (the client builds root URL + service path "" + "v1/images:annotate";
the `key` query parameter is accepted and ignored). Each request's base64 image is read by
Debian's `tesseract <image> stdout tsv`; the answer has fullTextAnnotation (pages > blocks >
paragraphs > words > symbols, with bounding boxes) and textAnnotations (the whole text, then one
entry per word). Usage: vision_server.py port, listens on 127.0.0.1.
"""
import base64
import json
import subprocess
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse


def read_words(image):
    """Word rows of tesseract's TSV: (block, paragraph, line, text, (left, top, right, bottom))."""
    with tempfile.NamedTemporaryFile(suffix='.img') as f:
        f.write(image)
        f.flush()
        tsv = subprocess.run(['tesseract', f.name, 'stdout', 'tsv'], capture_output=True,
                             text=True, check=True).stdout
    words = []
    for row in tsv.splitlines()[1:]:
        c = row.split('\t')
        if len(c) < 12 or c[0] != '5' or not c[11].strip():
            continue
        left, top, width, height = map(int, c[6:10])
        words.append((c[2], c[3], c[4], c[11].strip(), (left, top, left + width, top + height)))
    return words


def poly(boxes):
    """Bounding polygon (clockwise from top-left) around the given boxes."""
    left, top = min(b[0] for b in boxes), min(b[1] for b in boxes)
    right, bottom = max(b[2] for b in boxes), max(b[3] for b in boxes)
    return {'vertices': [{'x': left, 'y': top}, {'x': right, 'y': top},
                         {'x': right, 'y': bottom}, {'x': left, 'y': bottom}]}


def annotate(image):
    words = read_words(image)
    if not words:
        return {}
    blocks, lines = {}, {}
    for w in words:
        blocks.setdefault(w[0], {}).setdefault(w[1], []).append(w)
        lines.setdefault(w[:3], []).append(w[3])
    # Words of a line are separated by spaces, and each line ends with a line break.
    text = ''.join(' '.join(line) + '\n' for line in lines.values())
    page_blocks = []
    for paragraphs in blocks.values():
        paras = [{'boundingBox': poly([w[4] for w in ws]),
                  'words': [{'boundingBox': poly([w[4]]), 'symbols': [{'text': ch} for ch in w[3]]}
                            for w in ws]}
                 for ws in paragraphs.values()]
        page_blocks.append({'boundingBox': poly([w[4] for ws in paragraphs.values() for w in ws]),
                            'paragraphs': paras})
    return {
        'fullTextAnnotation': {'text': text, 'pages': [{'blocks': page_blocks}]},
        'textAnnotations': [{'description': text, 'boundingPoly': poly([w[4] for w in words])}]
        + [{'description': w[3], 'boundingPoly': poly([w[4]])} for w in words],
    }


def decode(content):
    """Base64 in the standard or the URL-safe alphabet (the Java client sends the latter, unpadded)."""
    content = content.replace('+', '-').replace('/', '_')
    return base64.urlsafe_b64decode(content + '=' * (-len(content) % 4))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if urlparse(self.path).path != '/v1/images:annotate':
            return self.answer(404, {'error': {'code': 404, 'message': 'not found'}})
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        responses = []
        for request in body.get('requests', []):
            try:
                responses.append(annotate(decode(request['image']['content'])))
            except (KeyError, ValueError, subprocess.CalledProcessError) as e:
                responses.append({'error': {'code': 3, 'message': 'bad image: %s' % e}})
        self.answer(200, {'responses': responses})

    def answer(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1])
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
