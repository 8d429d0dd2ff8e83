#!/usr/bin/env python3
"""Stand-in for the HTTP send API, which can't be had here.

Listens on localhost at the port of inka.whatsapp.send.url from application.properties (or the port
given as the first argument); each POST has its path and JSON body printed and gets 200 with a small
JSON body.
"""
import http.server, json, pathlib, sys, urllib.parse

PROPERTIES = pathlib.Path(__file__).resolve().parent.parent / 'src/main/resources/application.properties'


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        print(self.path, body, flush=True)
        reply = json.dumps({'status': 'sent', 'type': json.loads(body).get('type')}).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == '__main__':
    props = dict(line.split('=', 1) for line in PROPERTIES.read_text().splitlines() if '=' in line and not line.startswith('#'))
    port = int(sys.argv[1]) if len(sys.argv) > 1 else urllib.parse.urlparse(props['inka.whatsapp.send.url']).port
    server = http.server.HTTPServer(('localhost', port), Handler)
    print(f'send-API stand-in listening on localhost:{port}', flush=True)
    server.serve_forever()
