#!/usr/bin/env python3
"""Stand-in for the core TCP server, which can't be had here.

Listens on localhost at inka.core.tcp-port from application.properties (or the port given as the
first argument), reads one message up to its closing \\r, prints it and answers with a JSON object
built from it, then closes the connection.
"""
import json, pathlib, socketserver, sys

PROPERTIES = pathlib.Path(__file__).resolve().parent.parent / 'src/main/resources/application.properties'


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        data = b''
        while not data.endswith(b'\r'):
            chunk = self.request.recv(512)
            if not chunk:
                break
            data += chunk
        text = data.decode('utf-8').rstrip('\r')
        print(text, flush=True)
        self.wfile.write(json.dumps({'received': len(text), 'message': text}).encode('utf-8'))


if __name__ == '__main__':
    props = dict(line.split('=', 1) for line in PROPERTIES.read_text().splitlines() if '=' in line and not line.startswith('#'))
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(props['inka.core.tcp-port'])
    socketserver.TCPServer.allow_reuse_address = True
    with socketserver.TCPServer(('localhost', port), Handler) as server:
        print(f'core stand-in listening on localhost:{port}', flush=True)
        server.serve_forever()
