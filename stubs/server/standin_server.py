#!/usr/bin/env python3
"""Stand-in for the radio app's outside servers, on localhost (port 8089, or the first argument).

- The radio API, GET /api/{countries,radios,ui,themes}?api_key=KEY, answered from the app's own
  JSON files in src/main/assets; radios take cat_id, country_id or q (name or tags, case aside),
  and every list takes offset and limit. A key other than config.json's apiKey gets a 401.
- A radio stream, GET /stream/<id>: with "Icy-MetaData: 1" it sends icy-metaint bytes of silence,
  then a StreamTitle block, four times a second, moving to the next title of titles.json's
  "stream" every second.
- A cover-art lookup in the style of Last.fm, GET /2.0/?method=track.getInfo&artist=A&track=T&
  api_key=K: the image address that titles.json's "covers" gives "A - T", or error 6 for a title
  it does not list.
- The cover images at those addresses, GET /art/<name>: cover.png beside this file, one solid colour.
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets")
META_INT = 4000


def load(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def api_key():
    return load(os.path.join(ASSETS, "config.json"))["data"][0]["apiKey"]


def radios(query):
    items = load(os.path.join(ASSETS, "radios.json"))["data"]
    if "cat_id" in query:
        items = [r for r in items if int(query["cat_id"]) in r.get("genres", [])]
    if "country_id" in query:
        items = [r for r in items if int(query["country_id"]) in r.get("countries", [])]
    if "q" in query:
        word = query["q"].lower()
        items = [r for r in items if word in r["name"].lower() or word in r.get("tags", "").lower()]
    return items


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def send_json(self, code, body):
        self.send_body(code, "application/json", json.dumps(body).encode())

    def send_body(self, code, content_type, data):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.startswith("/api/"):
            self.api(url.path[len("/api/"):], query)
        elif url.path.startswith("/stream/"):
            self.stream()
        elif url.path.rstrip("/") == "/2.0":
            self.cover(query)
        elif url.path.startswith("/art/"):
            self.art()
        else:
            self.send_json(404, {"status": 404, "message": "not found"})

    def api(self, method, query):
        if query.get("api_key") != api_key():
            return self.send_json(401, {"status": 401, "message": "wrong api key"})
        if method == "radios":
            items = radios(query)
        elif method in ("countries", "ui", "themes"):
            items = load(os.path.join(ASSETS, method + ".json"))["data"]
        else:
            return self.send_json(404, {"status": 404, "message": "unknown method"})
        offset = int(query.get("offset", 0))
        limit = int(query.get("limit", len(items)))
        self.send_json(200, {"status": 200, "message": "", "data": items[offset:offset + limit]})

    def stream(self):
        titles = load(os.path.join(HERE, "titles.json"))["stream"]
        with_meta = self.headers.get("Icy-MetaData") == "1"
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        if with_meta:
            self.send_header("icy-metaint", str(META_INT))
        self.end_headers()
        block = 0
        try:
            while True:
                self.wfile.write(bytes(META_INT))
                if with_meta:
                    text = "StreamTitle='%s';" % titles[(block // 4) % len(titles)]
                    meta = text.encode()
                    meta += bytes(-len(meta) % 16)
                    self.wfile.write(bytes([len(meta) // 16]) + meta)
                self.wfile.flush()
                block += 1
                time.sleep(0.25)
        except (BrokenPipeError, ConnectionResetError):
            pass

    def cover(self, query):
        if query.get("method") != "track.getInfo" or not query.get("api_key"):
            return self.send_json(400, {"error": 10, "message": "Invalid method or API key"})
        title = "%s - %s" % (query.get("artist", ""), query.get("track", ""))
        image = load(os.path.join(HERE, "titles.json"))["covers"].get(title)
        if image is None:
            return self.send_json(404, {"error": 6, "message": "Track not found"})
        self.send_json(200, {"track": {"name": query.get("track"), "album": {
            "image": [{"#text": image, "size": "large"}]}}})

    def art(self):
        with open(os.path.join(HERE, "cover.png"), "rb") as f:
            self.send_body(200, "image/png", f.read())

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
