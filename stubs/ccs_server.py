#!/usr/bin/env python3
"""A small working replacement for the CCSdisplayService server, for runs and tests here.

Written from the app's callers (MapPostService, HttpPostServiceCall, dbPullService,
AnimationView, NotificationBar), not from the real service. It serves the service paths under
/app/CCR/CCSdisplayService.svc/ on 127.0.0.1 from the data in ccs_data.json, and keeps what the
app sends (position reports, stored readings, acknowledgements) in memory while it runs.

    python3 stubs/ccs_server.py [--port 18089] [--data stubs/ccs_data.json]

Dates in the data file are local times, "YYYY-MM-DDTHH:MM:SS" or "now+Nh" / "now-Nh" from the
start of the server; replies carry them as /Date(ms)/. A row with "Deleted": true goes out with
Status "0", every other row with Status "1".
"""
import argparse
import json
import os
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

BASE = ["app", "CCR", "CCSdisplayService.svc"]
PAGE = 100          # rows per sync reply, as dbPullService pages them
NEAR_BY = 600       # chainage either side in which other machines are reported
OK = {"CallStatus": True, "ProcedureStatus": True}

# For each synced table: its rows in the data file, the key the app sends back as the cursor id,
# and the field that holds the row's modification time.
TABLES = {
    "GetTrackCoordinateDetails": ("track_coordinates", "TrackId", "Modified_on"),
    # the app keeps the whole-number chainage mark as this table's cursor id
    "GetObjectChainageDetails": ("object_chainages", "CumulativeChainage", "Modified"),
    "GetSpeedRescrictionDetails": ("speed_restrictions", "RestrictionId", "Modified_on"),
    "GetWorkScheduleDetails": ("work_schedules", "SheduleId", "Modified"),
}
DATE_FIELDS = ("Modified_on", "Modified", "From", "To", "DurationFromTime", "DurationToTime")


def parse_time(text, now):
    if text.startswith("now"):
        return now + timedelta(hours=float(text[3:].rstrip("h") or 0))
    return datetime.fromisoformat(text)


def wcf_date(moment):
    return "/Date(%d)/" % round(moment.timestamp() * 1000)


class Store:
    def __init__(self, path):
        with open(path) as f:
            self.data = json.load(f)
        now = datetime.now().replace(microsecond=0)
        for name, _, modified in TABLES.values():
            for row in self.data[name]:
                for field in DATE_FIELDS:
                    if field in row:
                        row[field] = parse_time(row[field], now)
        self.readings = {}  # machine id -> readings pushed by PushGPSReading
        self.lock = threading.Lock()

    def machine(self, key, value):
        return next((m for m in self.data["machines"] if str(m[key]) == str(value)), None)

    def machine_details(self, code):
        machine = self.machine("MachineCode", code)
        if machine is None:
            return {"Status": {"CallStatus": True, "ProcedureStatus": False}}
        return {"Status": OK, "ResultObject": {k: machine[k] for k in ("MachineName", "MachineID", "MachineType")}}

    def changed_rows(self, method, since, after_key):
        """Rows changed after `since`, or at `since` with their key above `after_key`, in cursor order."""
        name, key, modified = TABLES[method]
        rows = sorted(self.data[name], key=lambda r: (r[modified], r[key]))
        if since is not None:
            rows = [r for r in rows if r[modified] > since or (r[modified] == since and r[key] > after_key)]
        out = []
        for row in rows[:PAGE]:
            row = dict(row)
            row["Status"] = "0" if row.pop("Deleted", False) else "1"
            for field in DATE_FIELDS:
                if field in row:
                    row[field] = wcf_date(row[field])
            out.append(row)
        return {"Status": OK, "ObjectList": out}

    def near_by(self, report):
        machine = self.machine("MachineID", report["MachineId"])
        if machine is None:
            return {"Status": {"CallStatus": True, "ProcedureStatus": False}}
        chainage = float(report["CUM_Chainage"])
        with self.lock:
            machine.update({"Current_cumu_chainage": chainage, "Direction": int(float(report["Direction"])),
                            "Track_type": int(float(report["LineType"]))})
            others = [{"Track_type": m["Track_type"], "MachineType": m["MachineType"],
                       "Current_cumu_chainage": m["Current_cumu_chainage"], "Direction": m["Direction"],
                       "MachineCode": m["MachineCode"]}
                      for m in self.data["machines"]
                      if m is not machine and "Current_cumu_chainage" in m
                      and abs(m["Current_cumu_chainage"] - chainage) <= NEAR_BY]
        return {"Status": OK, "ObjectList": others,
                "ResultObject": {"ModeofRedading": machine["ModeofRedading"], "LineType": machine["LineType"]}}

    def push_readings(self, body):
        with self.lock:
            self.readings.setdefault(str(body["MachineId"]), []).extend(body["ObjectList"])
        return dict(OK)

    def open_alarms(self, machine_id):
        return [a for a in self.data["alarms"]
                if str(a["MachineId"]) == str(machine_id) and not a.get("Acknowledged")]

    def recent_alarm(self, machine_id):
        alarms = self.open_alarms(machine_id)
        if not alarms:
            return {"Status": OK, "ResultObject": {"AlarmlogId": 0, "AlarmId": 0, "AlarmDescription": ""}}
        alarm = max(alarms, key=lambda a: a["AlarmlogId"])
        return {"Status": OK, "ResultObject": {k: alarm[k] for k in ("AlarmlogId", "AlarmId", "AlarmDescription")}}

    def acknowledge(self, machine_id, log_id, layer, _x):
        with self.lock:
            alarm = next((a for a in self.open_alarms(machine_id) if str(a["AlarmlogId"]) == log_id), None)
            if alarm is not None:
                alarm["Acknowledged"] = layer
        return {"CallStatus": True, "ProcedureStatus": alarm is not None}


def parse_since(text):
    return None if text == "null" else datetime.strptime(text, "%m-%d-%Y-%H-%M-%S")


class Handler(BaseHTTPRequestHandler):
    store = None

    def route(self, verb):
        parts = [unquote(p) for p in urlsplit(self.path).path.split("/") if p]
        if parts[:3] != BASE or len(parts) < 4:
            return None
        method, args = parts[3], parts[4:]
        store = self.store
        if verb == "GET":
            if method == "GetMachineDetails" and len(args) == 1:
                return store.machine_details(args[0])
            if method in TABLES and len(args) in (2, 3):
                return store.changed_rows(method, parse_since(args[0]), float(args[1]))
            if method == "AcknowledgeAlaram" and len(args) == 4:
                return store.acknowledge(*args)
        else:
            if method == "GetMachinesNearBy" and not args:
                return store.near_by(self.body())
            if method == "PushGPSReading" and not args:
                return store.push_readings(self.body())
            if method == "GetRecentAlarmByDevice" and len(args) == 1:
                return store.recent_alarm(args[0])
        return None

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")

    def answer(self, verb):
        try:
            reply = self.route(verb)
        except (ValueError, KeyError) as e:
            self.send_error(400, str(e))
            return
        if reply is None:
            self.send_error(404)
            return
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def log_message(self, fmt, *args):
        if os.environ.get("CCS_SERVER_LOG"):
            super().log_message(fmt, *args)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18089)
    parser.add_argument("--data", default=os.path.join(here, "ccs_data.json"))
    options = parser.parse_args()
    Handler.store = Store(options.data)
    server = ThreadingHTTPServer(("127.0.0.1", options.port), Handler)
    print("CCSdisplayService replacement on http://127.0.0.1:%d/%s/" % (options.port, "/".join(BASE)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
