#!/usr/bin/env python3
"""Stand-in for the app's company server, which can't be had here.

A small working replacement written from the app's calls: it serves the downloads
(GET imsg.php?action=settings|users|routes|tasks|lines, and action=ip), takes the uploads
(POST imsg.php, multipart, action=mobile...update), and serves the label templates under
files/<dbname>/<name>.zpl. Data comes from seed.json beside this file; changes are kept in
memory while it runs, and uploaded pictures are kept in a folder.

    python3 stubs/server/server.py 8765 [--uploads DIR]

The app reaches it with its Server URL setting http://127.0.0.1:8765/imsg/ .
"""
import argparse
import json
import os
import threading
from datetime import datetime
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
NEVER = "1999-01-01 00:00:00"
LOCK = threading.Lock()


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def since(value):
    """The lastsync cursor as a comparable time; the app sends '+' for the space."""
    value = (value or "").replace("+", " ").strip()
    return value or NEVER


class Store:
    """The databases of seed.json, changed in memory by the uploads."""

    def __init__(self, seed_path, uploads):
        with open(seed_path, encoding="utf-8") as f:
            seed = json.load(f)
        self.databases = seed["databases"]
        self.files = seed.get("files", {})
        self.uploads = uploads

    def db(self, name):
        return self.databases.get(name)

    # -- downloads ------------------------------------------------------------------------

    def download(self, action, q):
        data = self.db(q.get("dbname", ""))
        if data is None:
            return 200, {action: {"status": status("E", f"Unknown database {q.get('dbname', '')}", 0)}}
        cursor = since(q.get("lastsync"))
        rows = [r for r in data[action] if (r.get("updated") or NEVER) >= cursor]
        route, user = q.get("route"), q.get("user")
        if route is not None:
            routes = [r for r in data["routes"] if r["id"] == route and (not user or r.get("driver") == user)]
            ids = {r["id"] for r in routes}
            tasks = {t["id"] for t in data["tasks"] if t.get("route") in ids}
            if action == "routes":
                rows = [r for r in rows if r["id"] in ids]
            elif action == "tasks":
                rows = [r for r in rows if r["id"] in tasks]
            elif action == "lines":
                rows = [r for r in rows if r.get("task") in tasks]
        body = {"status": status("S", f"{len(rows)} {action}", len(rows)), "table": rows}
        if action == "users":
            body["codes"] = [u.get("codenumber") or "" for u in data["users"]]
        return 200, {action: body}

    # -- uploads --------------------------------------------------------------------------

    def upload(self, action, q, fields, files):
        section = action.replace("mobile", "", 1)
        data = self.db(q.get("dbname", ""))
        if data is None:
            return reply(section, "E", f"Unknown database {q.get('dbname', '')}")
        handler = getattr(self, "_" + section, None)
        if handler is None:
            return reply(section, "E", f"Unknown action {action}")
        refused = handler(data, fields, files, q)
        return reply(section, "E", refused) if refused else reply(section, "S", f"{section} saved")

    def _task(self, data, tid):
        return next((t for t in data["tasks"] if t["id"] == tid), None)

    def _lineupdate(self, data, f, files, q):
        task = self._task(data, f.get("taskid", ""))
        if task is None:
            return f"Unknown task {f.get('taskid', '')}"
        line = next((l for l in data["lines"] if l.get("task") == task["id"] and l.get("line") == f.get("line")), None)
        if line is None:
            # A return-code line is made on the phone, numbered below zero: it is added here, with
            # the quantity of its base line (the same number without the minus), as the app does.
            if not f.get("line", "").lstrip("-").isdigit() or int(f["line"]) >= 0:
                return f"Unknown line {f.get('line', '')} of task {task['id']}"
            base = next((l for l in data["lines"] if l.get("task") == task["id"] and l.get("line") == f["line"][1:]), {})
            line = {"id": str(1 + max([int(l.get("id") or 0) for l in data["lines"]] + [0])),
                    "task": task["id"], "line": f["line"], "code": f.get("code"), "name": f.get("name"),
                    "quantity": base.get("quantity", "1"), "type": None}
            data["lines"].append(line)
        line["scanned"] = f.get("scanned", line.get("scanned"))
        # The code is kept as sent; a return-code line (numbered below zero) also keeps its name.
        for key in ("code", "manualscanreason") + (("name",) if f["line"].startswith("-") else ()):
            if key in f:
                line[key] = f[key]
        line["updated"] = now()

    def _taskupdate(self, data, f, files, q):
        task = self._task(data, f.get("taskid", ""))
        if task is None:
            return f"Unknown task {f.get('taskid', '')}"
        for key in ("status", "reason", "comments", "signature", "signaturetime", "extralines"):
            if key in f:
                task[key] = f[key]
        task["updated"] = now()

    def _routeupdate(self, data, f, files, q):
        route = next((r for r in data["routes"] if r["id"] == f.get("routeid")), None)
        if route is None:
            return f"Unknown route {f.get('routeid', '')}"
        for key in ("status", "start", "stop", "startsurvey", "stopsurvey"):
            if key in f:
                route[key] = f[key]
        route["updated"] = now()

    def _routeeventupdate(self, data, f, files, q):
        if not any(r["id"] == f.get("route") for r in data["routes"]):
            return f"Unknown route {f.get('route', '')}"
        data.setdefault("route_events", []).append(dict(f, received=now()))

    def _userupdate(self, data, f, files, q):
        user = next((u for u in data["users"] if u["id"] == f.get("userid")), None)
        if user is None:
            return f"Unknown user {f.get('userid', '')}"
        user["codenumber"] = f.get("codenumber", user.get("codenumber"))
        user["updated"] = now()

    def _pictureupdate(self, data, f, files, q):
        task = self._task(data, f.get("taskid", ""))
        if task is None:
            return f"Unknown task {f.get('taskid', '')}"
        if "userfile" not in files:
            return "No picture received"
        name, content = files["userfile"]
        folder = os.path.join(self.uploads, q.get("dbname", ""))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, os.path.basename(f.get("filename") or name)), "wb") as out:
            out.write(content)
        task["updated"] = now()


def status(code, message, count):
    return {"status": code, "message": message, "result": message, "count": str(count), "time": now()}


def reply(section, code, message):
    return {section: {"status": {"status": code, "message": message, "time": now()}}}


def multipart(content_type, body):
    """The form fields and files of a multipart/form-data body."""
    message = BytesParser(policy=HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    fields, files = {}, {}
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        payload = part.get_payload(decode=True) or b""
        filename = part.get_filename()
        if filename is not None:
            files[name] = (filename, payload)
        else:
            fields[name] = payload.decode("utf-8")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    store = None

    def query(self):
        url = urlsplit(self.path)
        return url.path, {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}

    def send(self, code, body, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path, q = self.query()
        if path.startswith("/files/") and path.endswith(".zpl"):
            _, _, dbname, name = path.split("/", 3)
            text = self.store.files.get(dbname, {}).get(name[:-4])
            return self.send(200, text.encode()) if text is not None else self.send(404, b"", "text/plain")
        if not path.endswith("/imsg.php"):
            return self.send(404, b"", "text/plain")
        action = q.get("action", "")
        if action == "ip":
            return self.send(200, self.client_address[0].encode(), "text/plain")
        if action not in ("settings", "users", "routes", "tasks", "lines"):
            return self.send(200, {action: {"status": status("E", f"Unknown action {action}", 0)}})
        with LOCK:
            self.send(*self.store.download(action, q))

    def do_POST(self):
        path, q = self.query()
        if not path.endswith("/imsg.php"):
            return self.send(404, b"", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        fields, files = multipart(self.headers.get("Content-Type", ""), body)
        with LOCK:
            self.send(200, self.store.upload(q.get("action", ""), q, fields, files))

    def log_message(self, fmt, *args):
        print("%s %s" % (self.command, self.path), flush=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("port", type=int)
    parser.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    parser.add_argument("--uploads", default=os.path.join(HERE, "uploads"))
    args = parser.parse_args()
    Handler.store = Store(args.seed, args.uploads)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Server stand-in on http://127.0.0.1:{args.port}/imsg/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
