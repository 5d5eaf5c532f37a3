#!/usr/bin/env python3
"""Stand-in for the app's backend (the real service cannot be reached from here).

One HTTPS server answers every host name the app calls (shared/map/api.md section 2) from one
in-memory store, seeded from seed.json next to this file. It keeps what the app writes so that it
reads back, and answers in the shapes the app parses. Two hooks serve the tests only:
POST /stub/reset reloads the seed, GET /stub/outbox lists what was sent to the outside
(metrics, push registrations, mail), GET /stub/store shows what it keeps.

Usage: server.py CERT_PEM KEY_PEM [PORT]   (listens on 127.0.0.1, port 443 by default)
"""
import datetime
import json
import math
import os
import re
import ssl
import sys
import threading
import time
import uuid
import zoneinfo
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = []


def route(method, pattern, auth=True):
    """Registers a handler; with auth, the request must carry a known session token."""
    def register(handler):
        ROUTES.append((method, re.compile('^' + pattern + '/?$'), auth, handler))
        return handler
    return register


class ApiError(Exception):
    def __init__(self, status, message, error_code=None):
        super().__init__(message)
        self.status = status
        self.body = {'message': message, 'errorCode': error_code if error_code is not None else status}


class Store:
    def __init__(self):
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        with self.lock, open(os.path.join(HERE, 'seed.json')) as seed:
            self.data = json.load(seed)
            self.sessions = {}
            self.outbox = {'metrics': [], 'push': [], 'mail': []}

    def user_by_name(self, user_name):
        name = (user_name or '').strip().lower()
        return next((u for u in self.data['users'] if u['userName'].lower() == name), None)

    def employer(self, employer_id):
        return next((e for e in self.data['employers'] if e['id'] == employer_id), None)

    def employee(self, employee_id):
        return next((e for e in self.data['employees'] if e['id'] == employee_id), None)


STORE = Store()


class Request:
    def __init__(self, handler, method, match):
        parsed = urlparse(handler.path)
        self.method = method
        self.path = parsed.path
        self.query = {k: v[0] for k, v in parse_qs(parsed.query).items()}
        self.headers = handler.headers
        self.params = match.groups()
        length = int(handler.headers.get('Content-Length') or 0)
        self.text = handler.rfile.read(length).decode('utf-8') if length else ''
        self.session = None

    def json(self):
        try:
            return json.loads(self.text) if self.text.strip() else {}
        except ValueError:
            raise ApiError(400, 'Request body is not JSON', 99)

    def form(self):
        return {k: v[0] for k, v in parse_qs(self.text, keep_blank_values=True).items()}

    def token(self):
        for name in ('x-prisanix-authtoken', 'authtoken'):
            if self.headers.get(name):
                return self.headers.get(name)
        return self.form().get('authToken') if 'urlencoded' in (self.headers.get('Content-Type') or '') else None


# ---- Accounts and sign-in ----------------------------------------------------------------------

def check_credentials(body):
    user = STORE.user_by_name(body.get('userName'))
    if user is None or user['password'] != body.get('password'):
        raise ApiError(401, 'Email and/or password is incorrect')
    return user


def account_entry(account):
    if account['type'] == 'employer':
        employer = STORE.employer(account['id'])
        return {'id': employer['id'], 'type': 'employer', 'name': employer['employerName']}
    employee = STORE.employee(account['id'])
    locations = [{'gpsLatitude': loc['gpsLatitude'], 'gpsLongitude': loc['gpsLongitude'],
                  'employerId': loc['employerId'], 'locationName': loc['name']}
                 for loc in STORE.data['locations'] if employee['id'] in loc['assignedEmployeeIds']]
    return {'id': employee['id'], 'type': 'employee', 'name': employee['employeeName'],
            'employerId': employee['employerId'], 'locations': locations}


@route('POST', r'/api/v1/account/authenticate', auth=False)
def authenticate(req):
    user = check_credentials(req.json())
    entries = [account_entry(a) for a in user['accounts']]
    return 200, {'message': 'Success',
                 'employerAccounts': [e for e in entries if e['type'] == 'employer'],
                 'employeeAccounts': [e for e in entries if e['type'] == 'employee'],
                 'user': {'id': user['id'], 'userName': user['userName'],
                          'userAuthorities': user['userAuthorities']}}


@route('POST', r'/api/v1/account/authenticate/(employer|employee)/(\d+)', auth=False)
def authenticate_account(req):
    user = check_credentials(req.json())
    kind, account_id = req.params[0], int(req.params[1])
    if not any(a['type'] == kind and a['id'] == account_id for a in user['accounts']):
        raise ApiError(403, 'This account does not belong to the user', 403)
    if kind == 'employer':
        employer_id, employee_id = account_id, None
    else:
        employer_id, employee_id = STORE.employee(account_id)['employerId'], account_id
    token = uuid.uuid4().hex
    STORE.sessions[token] = {'userId': user['id'], 'type': kind,
                             'employerId': employer_id, 'employeeId': employee_id}
    return 200, {'message': 'Success',
                 'activeAuthTokens': [{'authToken': token, 'employerId': employer_id,
                                       'employeeId': employee_id}]}


@route('PUT', r'/api/v1/account/individual')
def convert_individual(req):
    """The signed-in user's login becomes a named one with a new e-mail and password."""
    body = req.json()
    user = next(u for u in STORE.data['users'] if u['id'] == req.session['userId'])
    if body.get('currentUserName') not in (None, user['userName']) or body.get('currentPassword') not in (None, user['password']):
        return 200, {'message': 'The current user name or password is incorrect', 'errorCode': 99}
    if not body.get('newUserName') or len(body.get('newPassword') or '') < 4 or not body.get('individualName'):
        return 200, {'message': 'Name, e-mail address and password are required', 'errorCode': 99}
    if STORE.user_by_name(body['newUserName']) not in (None, user):
        return 200, {'message': 'An account with this e-mail address already exists', 'errorCode': 99}
    user.update(userName=body['newUserName'], password=body['newPassword'])
    employee = STORE.employee(req.session['employeeId']) or {}
    employee.update(employeeName=body['individualName'], employeeContactEmail=body['newUserName'])
    return 200, {'message': 'Success', 'errorCode': 0, 'updateIndividualUserNameResponses': [
        {'employee': {'employeeContactEmail': body['newUserName'], 'userId': user['id'],
                      'employeeName': body['individualName']}}]}


@route('POST', r'/account/resetPassword', auth=False)
def reset_password(req):
    form = req.form()
    user = STORE.user_by_name(form.get('emailAddress') or re.sub(r'\D', '', form.get('mobilePhoneNumber') or ''))
    if user is None:
        return 200, {'message': 'No account was found for that address', 'errorCode': 99}
    STORE.outbox['mail'].append({'to': user['userName'], 'subject': 'Reset your password'})
    return 200, {'message': 'Success', 'errorCode': 0}


@route('GET', r'/api/v1/account/exists', auth=False)
def account_exists(req):
    user = STORE.user_by_name(req.query.get('emailAddress'))
    if user is None:
        return 200, {'message': 'Success', 'exists': False, 'accountTypes': [], 'employeeAcceptedInvite': False}
    kind = user['accounts'][0]['type']
    accepted = kind == 'employer' or STORE.employee(user['accounts'][0]['id'])['acceptedInvite']
    return 200, {'message': 'Success', 'exists': True, 'accountTypes': [kind], 'employeeAcceptedInvite': accepted}


@route('POST', r'/api/v1/account/employer', auth=False)
def create_employer(req):
    """Employer sign-up: a new employer account and its owner's user, signed in at once."""
    if req.headers.get('x-prisanix-developertoken') is None:
        raise ApiError(403, 'Forbidden')
    body = req.json()
    if STORE.user_by_name(body.get('emailAddress')) is not None:
        raise ApiError(409, 'An account with this e-mail address already exists', 99)
    if not body.get('employerName') or len(body.get('password') or '') < 4:
        raise ApiError(400, 'Business name and password are required', 99)
    employer_id = max(e['id'] for e in STORE.data['employers']) + 1
    user_id = str(max(int(u['id']) for u in STORE.data['users']) + 1)
    STORE.data['employers'].append({'id': employer_id, 'employerName': body['employerName'], 'options': {}})
    STORE.data['users'].append({'id': user_id, 'userName': body['emailAddress'], 'password': body['password'],
                                'userAuthorities': None, 'accounts': [{'type': 'employer', 'id': employer_id}]})
    token = uuid.uuid4().hex
    STORE.sessions[token] = {'userId': user_id, 'type': 'employer', 'employerId': employer_id, 'employeeId': None}
    return 200, {'message': 'Success', 'employer': {'id': employer_id, 'employerName': body['employerName']},
                 'authToken': token}


# ---- Employees and clock state -----------------------------------------------------------------

def job_codes_of(employee_id, employer_id):
    return [{'id': j['id'], 'tagName': j['tagName'], 'description': j['description'],
             'employerId': j['employerId'], 'ezDataTagType': j['ezDataTagType']}
            for j in STORE.data['jobCodes']
            if j['employerId'] == employer_id and not j['archived']
            and (j['assignedToAll'] or any(a['employeeId'] == employee_id for a in j['assignments']))]


def gps_status(fix):
    return (fix or {}).get('gpsDataStatus', 'DISABLED')


def entry_json(entry):
    if entry is None:
        return None
    job = next((j for j in STORE.data['jobCodes'] if j['id'] == entry.get('dataTagId')), None)
    active = entry['clockOutIso8601'] is None
    return dict(entry, clockOutIso8601=entry['clockOutIso8601'] or entry['clockInIso8601'],
                clockInGpsDataStatus=gps_status(entry.get('clockInLocation')), offLineSync=False,
                clockOutGpsDataStatus=gps_status(entry.get('clockOutLocation')),
                isActiveClockIn=active, activeClockIn=active, isActiveBreak=active_break(entry) is not None,
                jobName=job['tagName'] if job else None,
                assignedJobs=[{'id': job['id'], 'tagName': job['tagName']}] if job else [])


def entries_of(employee_id):
    return sorted((t for t in STORE.data['timeEntries'] if t['employeeId'] == employee_id),
                  key=lambda t: t['clockInIso8601'])


def active_entry(employee_id):
    return next((t for t in entries_of(employee_id) if t['clockOutIso8601'] is None and t['timeEntryType'] == 'NORMAL'), None)


@route('GET', r'/api/v1/thin/employee')
def thin_employees(req):
    employer_id = req.session['employerId']
    employees = [{'id': e['id'], 'employeeName': e['employeeName'], 'employeeContactEmail': e['employeeContactEmail'],
                  'acceptedInvite': e['acceptedInvite'], 'employerId': employer_id, 'individualAccount': False,
                  'teamPin': e['teamPin'], 'primaryJobCode': None,
                  'activeTimeEntry': entry_json(active_entry(e['id'])),
                  'dataTagAssignments': {'JOB_CODE': job_codes_of(e['id'], employer_id)}}
                 for e in STORE.data['employees'] if e['employerId'] == employer_id and not e['archived']]
    return 200, {'message': 'Success', 'errorCode': 0, 'employees': employees}


def employee_for(req, employee_id):
    """The session's own employee, or (for an employer's session) one of its employees."""
    employer_id = req.session['employerId']
    employee = STORE.employee(employee_id)
    if employee is None and employee_id == employer_id:
        # An employer's own session uses the employer id as its employee id.
        return {'id': employer_id, 'employerId': employer_id,
                'employeeName': STORE.employer(employer_id)['employerName'], 'permissions': []}
    if employee is None or employee['employerId'] != employer_id or \
            req.session['employeeId'] not in (None, employee_id):
        raise ApiError(403, 'Forbidden')
    return employee


def active_break(entry):
    return next((b for b in entry.get('breaks') or [] if b['endIso8601'] is None), None) if entry else None


def break_json(running):
    """A running break in the shape that the app reads: its start as the clock-in."""
    return {'clockInIso8601': running['startIso8601']} if running else None


@route('GET', r'/api/v1/account/state/employee/(\d+)')
def account_state(req):
    employee_id, employer_id = int(req.params[0]), req.session['employerId']
    employer = STORE.employer(employer_id)
    employee = employee_for(req, employee_id)
    entries = entries_of(employee_id)
    return 200, {'message': 'Success', 'errorCode': 0,
                 'employee': {'id': employee['id'], 'employeeName': employee['employeeName'],
                              'primaryJobCodeId': next((j['id'] for j in STORE.data['jobCodes'] if not j['archived'] and any(
                                  a['employeeId'] == employee_id and a['primary'] for a in j['assignments'])), 0)},
                 'employerOptions': [{'employerId': employer_id, 'optionName': k, 'optionValue': v}
                                     for k, v in employer['options'].items()],
                 'employeePermissions': [{'employeeId': employee_id, 'employerId': employer_id,
                                          'permissionId': p, 'permissionValue': '1', 'enabled': True}
                                         for p in employee['permissions']],
                 'dataTags': job_codes_of(employee_id, employer_id),
                 'clockInOutState': entry_json(active_entry(employee_id)),
                 'latestTwoWeeksTimeEntry': entry_json(entries[-1]) if entries else None,
                 'activeBreak': break_json(active_break(active_entry(employee_id)))}


# ---- Clock in/out and unpaid breaks ------------------------------------------------------------

def distance_m(lat1, lng1, lat2, lng2):
    lat1, lng1, lat2, lng2 = map(math.radians, (lat1, lng1, lat2, lng2))
    a = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(a))


def location_fix(body):
    try:
        fix = {'gpsLatitude': float(body['latitude']), 'gpsLongitude': float(body['longitude'])}
    except (KeyError, TypeError, ValueError):
        return None
    fix['gpsAccuracy'] = body.get('accuracy') or ''
    fix['gpsDataStatus'] = body.get('gpsDataStatus') or 'DISABLED'
    return fix


def check_range(body, employee):
    """When the employer requires a location, the fix must lie within radius of an assigned location."""
    employer = STORE.employer(employee['employerId'])
    if employer['options'].get('REQUIRE_LOCATION_FOR_CLOCKINOUT') != '1' \
            or str(body.get('overrideLocationCheck')).lower() == 'true':
        return
    fix = location_fix(body)
    radius = float(body.get('radius') or 200)
    places = [p for p in STORE.data['locations'] if employee['id'] in p['assignedEmployeeIds']]
    if fix is None or not any(distance_m(fix['gpsLatitude'], fix['gpsLongitude'], float(p['gpsLatitude']),
                                         float(p['gpsLongitude'])) <= radius for p in places):
        raise ApiError(400, 'You are not within range of a location where your employer allows clocking in', 6)


def parse_iso(text):
    """A time as the app sends it: UTC with Z, or with a numeric offset."""
    return datetime.datetime.strptime(text.replace('Z', '+0000'), '%Y-%m-%dT%H:%M:%S%z')


def to_iso(moment):
    return moment.astimezone(datetime.timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')


def stamp(body, key):
    return to_iso(parse_iso(body[key])) if body.get(key) else to_iso(datetime.datetime.now(datetime.timezone.utc))


def new_id():
    ids = [t['id'] for t in STORE.data['timeEntries']] + [b['id'] for t in STORE.data['timeEntries'] for b in t.get('breaks') or []]
    return max(ids + [500]) + 1


def tags_of(body):
    return [m.get('dataTagId') for m in body.get('dataTagMaps') or [] if m and m.get('dataTagId')]


def new_entry(employee, body, clock_in, clock_out, entry_type='NORMAL'):
    tags = tags_of(body)
    entry = {'id': new_id(), 'employerId': employee['employerId'], 'employeeId': employee['id'],
             'clockInIso8601': clock_in, 'clockOutIso8601': clock_out, 'timeEntryType': entry_type,
             'notes': body.get('notes') or '', 'modifiedBy': body.get('modifiedBy'), 'source': body.get('source'),
             'targetTimeZone': body.get('targetTimeZone'), 'dataTagId': tags[-1] if tags else None,
             'clockInLocation': location_fix(body), 'clockOutLocation': None, 'breaks': []}
    STORE.data['timeEntries'].append(entry)
    return entry


def audit(entry, body, log):
    """Keeps one audit row per write of a time entry."""
    STORE.data.setdefault('audits', []).append(
        {'timeEntryId': entry['id'], 'employerId': entry['employerId'], 'employeeId': entry['employeeId'],
         'modifiedIso': time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime()),
         'modifiedBy': body.get('modifiedBy') or '', 'clockInIso8601': entry['clockInIso8601'],
         'clockOutIso8601': entry['clockOutIso8601'] or entry['clockInIso8601'], 'notes': entry['notes'], 'log': log})


def own_entry(req, entry_id):
    entry = next((t for t in STORE.data['timeEntries'] if t['id'] == entry_id), None)
    if entry is None or entry['employerId'] != req.session['employerId']:
        raise ApiError(404, 'Time entry not found', 99)
    employee_for(req, entry['employeeId'])
    return entry


@route('POST', r'/api/v2/timeentry/clock-in')
def clock_in(req):
    body = req.json()
    employee = employee_for(req, int(body.get('employeeId') or 0))
    if active_entry(employee['id']):
        raise ApiError(400, '%s is already clocked in' % employee['employeeName'], 1)
    check_range(body, employee)
    entry = new_entry(employee, body, stamp(body, 'clockInIso8601'), None)
    audit(entry, body, 'Clocked in')
    return 200, {'message': 'Success', 'errorCode': 0, 'timeEntry': entry_json(entry),
                 'dataTagMaps': [{'dataTagId': t} for t in tags_of(body)]}


@route('POST', r'/api/v2/timeentry/clock-out')
def clock_out(req):
    body = req.json()
    employee = employee_for(req, int(body.get('employeeId') or 0))
    entry = active_entry(employee['id'])
    if entry is None:
        raise ApiError(400, '%s is already clocked out' % employee['employeeName'], 2)
    check_range(body, employee)
    end = stamp(body, 'clockOutIso8601')
    for running in filter(None, [active_break(entry)]):
        running['endIso8601'] = end
    entry.update(clockOutIso8601=end, clockOutLocation=location_fix(body), modifiedBy=body.get('modifiedBy'))
    audit(entry, body, 'Clocked out')
    return 200, {'message': 'Success', 'errorCode': 0, 'timeEntry': entry_json(entry),
                 'dataTagMaps': [{'dataTagId': entry['dataTagId']}] if entry['dataTagId'] else []}


@route('PUT', r'/api/v2/timeentry/(\d+)')
def update_entry(req):
    """Times, notes and job code of an entry. An open entry stays open when the clock-out
    sent is empty or equals a clock-in."""
    body = req.json()
    entry = own_entry(req, int(req.params[0]))
    clock_in = stamp(body, 'clockInIso8601') if body.get('clockInIso8601') else entry['clockInIso8601']
    clock_out = stamp(body, 'clockOutIso8601') if body.get('clockOutIso8601') else None
    if entry['clockOutIso8601'] is None and clock_out in (clock_in, entry['clockInIso8601']):
        clock_out = None
    elif clock_out is None:
        clock_out = entry['clockOutIso8601']
    if clock_out is not None and clock_out < clock_in:
        raise ApiError(400, 'The clock out must be after the clock in', 99)
    changes = [name for name, old, new in (('clock in', entry['clockInIso8601'], clock_in),
                                           ('clock out', entry['clockOutIso8601'], clock_out)) if old != new]
    entry.update(clockInIso8601=clock_in, clockOutIso8601=clock_out, modifiedBy=body.get('modifiedBy'))
    if 'notes' in body:
        changes += ['notes'] if entry['notes'] != (body['notes'] or '') else []
        entry['notes'] = body['notes'] or ''
    if 'dataTagMaps' in body:
        tags = tags_of(body)
        changes += ['job code'] if entry['dataTagId'] != (tags[-1] if tags else None) else []
        entry['dataTagId'] = tags[-1] if tags else None
    audit(entry, body, 'Changed ' + ', '.join(changes) if changes else 'Saved without changes')
    return 200, {'message': 'Success', 'errorCode': 0, 'timeEntry': entry_json(entry)}


@route('POST', r'/api/v2/timeentry')
def create_entry(req):
    """A manual entry; a clock-out equal to the clock-in leaves it open."""
    body = req.json()
    employee = employee_for(req, int(body.get('employeeId') or 0))
    clock_in = stamp(body, 'clockInIso8601')
    clock_out = stamp(body, 'clockOutIso8601') if body.get('clockOutIso8601') else clock_in
    if clock_out < clock_in:
        raise ApiError(400, 'The clock out must be after the clock in', 99)
    if clock_out == clock_in and active_entry(employee['id']):
        raise ApiError(400, '%s is already clocked in' % employee['employeeName'], 1)
    entry = new_entry(employee, body, clock_in, None if clock_out == clock_in else clock_out)
    audit(entry, body, 'Created')
    return 200, {'message': 'Success', 'errorCode': 0, 'timeEntry': entry_json(entry)}


@route('DELETE', r'/api/v2/timeentry/(\d+)')
def delete_entry(req):
    """An entry that came from approved time off is not deleted here."""
    entry = own_entry(req, int(req.params[0]))
    if entry['timeEntryType'].startswith('PAID_'):
        raise ApiError(400, 'This time entry is from an approved time off', 99)
    STORE.data['timeEntries'].remove(entry)
    audit(entry, {'modifiedBy': req.query.get('modifiedBy')}, 'Deleted')
    return 200, {'message': 'Success', 'errorCode': 0}


def millis(start, end):
    return int((parse_iso(end) - parse_iso(start)).total_seconds() * 1000)


def sheet_rows(entry, now):
    """An entry as the time sheet reads it, then one BREAK row per unpaid break. The entry's total
    leaves out its unpaid breaks, and a break row counts nothing, so a day's sum is paid time."""
    fixes = [dict(fix, **{flag: True}) for flag, fix in (('clockInLocation', entry.get('clockInLocation')),
                                                         ('clockOutLocation', entry.get('clockOutLocation'))) if fix]
    job = next((j for j in STORE.data['jobCodes'] if j['id'] == entry.get('dataTagId')), None)
    breaks = entry.get('breaks') or []
    unpaid = sum(millis(b['startIso8601'], b['endIso8601'] or now) for b in breaks)
    rows = [{'id': entry['id'], 'clockInIso8601': entry['clockInIso8601'],
             'clockOutIso8601': entry['clockOutIso8601'] or entry['clockInIso8601'],
             'timeEntryType': entry['timeEntryType'], 'notes': entry['notes'],
             'clockInGpsDataStatus': gps_status(entry.get('clockInLocation')),
             'clockOutGpsDataStatus': gps_status(entry.get('clockOutLocation')),
             'isActiveClockIn': entry['clockOutIso8601'] is None, 'isActiveBreak': False,
             'totalMilliseconds': max(0, millis(entry['clockInIso8601'], entry['clockOutIso8601'] or now) - unpaid),
             'dataTags': [{'id': job['id'], 'tagName': job['tagName']}] if job else [], 'locations': fixes}]
    for b in breaks:
        rows.append({'id': b['id'], 'clockInIso8601': b['startIso8601'], 'clockOutIso8601': b['endIso8601'] or b['startIso8601'],
                     'timeEntryType': 'BREAK', 'notes': '', 'clockInGpsDataStatus': gps_status(b.get('startLocation')),
                     'clockOutGpsDataStatus': 'DISABLED', 'isActiveClockIn': False,
                     'isActiveBreak': b['endIso8601'] is None, 'totalMilliseconds': 0, 'locations': []})
    return rows


def zone_of(zone_id):
    try:
        return zoneinfo.ZoneInfo(zone_id or 'UTC')
    except (zoneinfo.ZoneInfoNotFoundError, ValueError):
        return datetime.timezone.utc


def time_sheet(employee_id, first, last, zone):
    """The employee's rows per local day, from the first day to the last, both included."""
    now, days = to_iso(datetime.datetime.now(datetime.timezone.utc)), {}
    for entry in entries_of(employee_id):
        day = parse_iso(entry['clockInIso8601']).astimezone(zone).date()
        if first <= day <= last:
            days.setdefault(day, []).extend(sheet_rows(entry, now))
    return [{'date': day.strftime('%m/%d/%Y'), 'day': day.strftime('%A'),
             'timeEntries': sorted(rows, key=lambda r: r['clockInIso8601'])} for day, rows in sorted(days.items())]


@route('POST', r'/api/v1/timeentry/query/(\d+)')
def query_entries(req):
    """A JSON array of days."""
    body = req.json()
    employee = employee_for(req, int(req.params[0]))
    zone = zone_of(body.get('timeZoneId'))
    # The end is the local midnight that starts the range's last day, which is included.
    first, last = (parse_iso(body[key]).astimezone(zone).date() for key in ('startDateIso8601', 'endDateIso8601'))
    return 200, time_sheet(employee['id'], first, last, zone)


@route('GET', r'/api/v1/timeentry/(\d+)/audits')
def entry_audits(req):
    """The entry's audit rows, oldest first, as a JSON array."""
    rows = [a for a in STORE.data.get('audits', []) if a['timeEntryId'] == int(req.params[0])
            and a['employerId'] == req.session['employerId'] and req.session['employeeId'] in (None, a['employeeId'])]
    return 200, rows


@route('POST', r'/api/v1/email/report/(\d+)(?:/(\d+))?')
def email_report(req):
    """Puts the time-sheet report, with each employee's total for the range, into the outbox."""
    body = req.json()
    if int(req.params[0]) != req.session['employerId'] or not body.get('toEmail'):
        return 200, {'message': 'A recipient is required', 'errorCode': 99}
    ids = [int(req.params[1])] if req.params[1] else [e['id'] for e in STORE.data['employees']
                                                     if e['employerId'] == req.session['employerId'] and not e['archived']]
    first, last = (datetime.date.fromisoformat(body[key]) for key in ('startDateIso8601', 'endDateIso8601'))
    totals = {}
    for employee_id in ids:
        employee = employee_for(req, employee_id)
        ms = sum(r['totalMilliseconds'] for day in time_sheet(employee_id, first, last, zone_of(body.get('targetTimeZone'))) for r in day['timeEntries'])
        totals[employee['employeeName']] = '%.2f' % (ms / 3600000) if body.get('totalsAsDecimal') else \
            '%02dhrs:%02dmins' % (ms // 3600000, ms // 60000 % 60)
    STORE.outbox['mail'].append({'to': body['toEmail'], 'cc': body.get('ccEmails') or [], 'subject': body.get('subject'),
                                 'message': body.get('message'), 'totals': totals})
    return 200, {'message': 'Success', 'errorCode': 0}


@route('POST', r'/api/v2/timeentry/break-(in|out)')
def break_in_out(req):
    body = req.json()
    employee = employee_for(req, int(body.get('employeeId') or 0))
    if STORE.employer(employee['employerId'])['options'].get('ALLOW_RECORDING_OF_UNPAID_BREAKS') != '1':
        return 200, {'message': 'Your employer does not allow recording unpaid breaks', 'errorCode': 99}
    entry = active_entry(employee['id'])
    if entry is None:
        return 200, {'message': '%s is not clocked in' % employee['employeeName'], 'errorCode': 2}
    running = active_break(entry)
    if req.params[0] == 'in':
        if running:
            return 200, {'message': '%s is already on a break' % employee['employeeName'], 'errorCode': 8}
        entry['breaks'].append({'id': new_id(), 'timeEntryId': entry['id'],
                                'startIso8601': stamp(body, 'clockInIso8601'), 'endIso8601': None,
                                'startLocation': location_fix(body)})
    elif running is None:
        return 200, {'message': '%s is not on a break' % employee['employeeName'], 'errorCode': 4}
    else:
        running['endIso8601'] = stamp(body, 'clockOutIso8601')
    return 200, {'message': 'Success', 'errorCode': 0, 'timeEntry': entry_json(entry)}


def staff_member(req, employee_id):
    employee = STORE.employee(employee_id)
    if employee is None or employee['employerId'] != req.session['employerId']:
        raise ApiError(404, 'Employee not found', 99)
    return employee


def own_employee(req, employee_id):
    """An employee of the signed-in employer, for the employer's own session."""
    if req.session['type'] != 'employer':
        raise ApiError(404, 'Employee not found', 99)
    return staff_member(req, employee_id)


@route('GET', r'/api/v1/employer/employee/(\d+)')
def employee_detail(req):
    """One employee's details for the employer."""
    e = own_employee(req, int(req.params[0]))
    roles = e.get('authorities') or [e['primaryRole']]
    return 200, {'message': 'Success', 'id': e['id'], 'name': e['employeeName'], 'emailAddress': e['employeeContactEmail'],
                 'teamPin': e['teamPin'], 'phone': e['phone'], 'hourlyRate': e['hourlyRate'], 'primaryRole': roles[0],
                 'authorities': [{'authority': a} for a in roles],
                 'permissions': [{'permissionId': p} for p in e['permissions']]}


@route('POST', r'/api/v1/employer/team/login')
def team_login(req):
    """On the employer's shared device, an employee is found by their team PIN."""
    pin = str(req.json().get('teamPin') or '')
    employee = next((e for e in STORE.data['employees'] if e['employerId'] == req.session['employerId']
                     and not e['archived'] and e['teamPin'] == pin), None)
    if employee is None or req.session['type'] != 'employer':
        raise ApiError(404, 'No employee has this team PIN. Please try again.', 99)
    entries = entries_of(employee['id'])
    running = active_break(active_entry(employee['id']))
    options = STORE.employer(employee['employerId'])['options']
    return 200, {'message': 'Success', 'employeeName': employee['employeeName'], 'employeeId': employee['id'],
                 'allowRecordingOfUnpaidBreaks': options.get('ALLOW_RECORDING_OF_UNPAID_BREAKS') == '1',
                 'activeBreak': break_json(running),
                 'latestTwoWeeksTimeEntry': entry_json(entries[-1]) if entries else None}


@route('PUT', r'/api/v1/employer/employee/(\d+)')
def save_employee(req):
    """Saves what the employer changed; keys that are not sent stay."""
    e, body = own_employee(req, int(req.params[0])), req.json()
    for key, field in (('name', 'employeeName'), ('emailAddress', 'employeeContactEmail'), ('phone', 'phone'),
                       ('teamPin', 'teamPin'), ('hourlyRate', 'hourlyRate'), ('permissions', 'permissions')):
        if key in body:
            e[field] = body[key]
    if body.get('authorities'):
        e['authorities'] = sorted(body['authorities'], key=lambda a: a == 'ROLE_EMPLOYEE')
        e['primaryRole'] = e['authorities'][0]
        for user in STORE.data['users']:
            if user['id'] == e['userId']:
                user['userAuthorities'] = [{'authority': a} for a in e['authorities']]
    return 200, {'message': 'Success', 'errorCode': 0}


@route('POST', r'/employee/reinvite/(\d+)/(\d+)')
def reinvite(req):
    """Sends the employee a new invitation e-mail."""
    employee = STORE.employee(int(req.params[0]))
    if employee is None or not employee['employerId'] == int(req.params[1]) == req.session['employerId']:
        return 200, {'message': 'Employee not found', 'errorCode': 99}
    employee['invited'] = True
    STORE.outbox['mail'].append({'to': employee['employeeContactEmail'], 'subject': 'Your invitation to the time clock'})
    return 200, {'message': 'Success', 'errorCode': 0}


@route('PUT', r'/api/v1/employer/options')
def save_options(req):
    """Saves the employer's options, [{optionName, optionValue}], and answers with all of them."""
    employer = STORE.employer(req.session['employerId'])
    if req.session['type'] != 'employer':
        raise ApiError(403, 'Forbidden')
    for option in req.json():
        employer['options'][option['optionName']] = str(option.get('optionValue') or '')
    return 200, {'message': 'Success', 'errorCode': 0,
                 'employerOptions': [{'employerId': employer['id'], 'optionName': k, 'optionValue': v}
                                     for k, v in employer['options'].items()]}


# ---- Job codes and employees -------------------------------------------------------------------

def entity_json(job):
    name = lambda i: (STORE.employee(i) or {}).get('employeeName')
    return {'id': job['id'], 'tagName': job['tagName'], 'description': job['description'],
            'ezDataTagType': job['ezDataTagType'], 'employerId': job['employerId'],
            'assignedToAllEntities': job['assignedToAll'],
            'assignedToEntities': [{'assignedToAllEntities': False, 'level': 1 if a['primary'] else 2,
                                    'assignedEzEntity': {'id': a['employeeId'], 'employeeName': name(a['employeeId'])}}
                                   for a in job['assignments']]}


def own_job(req, job_id):
    job = next((j for j in STORE.data['jobCodes'] if j['id'] == job_id), None)
    if job is None or job['employerId'] != req.session['employerId']:
        raise ApiError(404, 'Job code not found', 99)
    return job


@route('GET', r'/api/v1/datatags(/archived)?')
def job_codes(req):
    """Lists the active job codes; /archived lists the archived ones."""
    archived = req.params[0] is not None
    return 200, {'message': 'Success', 'errorCode': 0,
                 'entities': [entity_json(j) for j in STORE.data['jobCodes']
                              if j['employerId'] == req.session['employerId'] and j['archived'] == archived]}


@route('POST|PUT', r'/api/v1/datatags(?:/(\d+))?/bulk')
def save_job_code(req):
    """The job code and whom it is assigned to; no one listed means everyone."""
    body = req.json()
    tag = body.get('dataTag') or {}
    if not (tag.get('tagName') or '').strip():
        raise ApiError(400, 'A job code needs a name', 99)
    if req.params[0]:
        job = own_job(req, int(req.params[0]))
    else:
        job = {'id': max([j['id'] for j in STORE.data['jobCodes']] + [300]) + 1, 'employerId': req.session['employerId'],
               'ezDataTagType': 'JOB_CODE', 'archived': False}
        STORE.data['jobCodes'].append(job)
    assignments = [{'employeeId': int(a['employeeId']), 'primary': bool(a.get('primary'))}
                   for a in body.get('assignedEmployees') or []]
    job.update(tagName=tag['tagName'].strip(), description=tag.get('description') or '',
               assignedToAll=not assignments, assignments=assignments)
    return 200, {'message': 'Success', 'errorCode': 0, 'entity': entity_json(job)}


@route('DELETE', r'/api/v1/datatags/(\d+)')
def delete_job_code(req):
    STORE.data['jobCodes'].remove(own_job(req, int(req.params[0])))
    return 200, {'message': 'Success', 'errorCode': 0}


@route('PUT', r'/api/v1/datatags/(archive|unarchive)/(\d+)')
def archive_job_code(req):
    own_job(req, int(req.params[1]))['archived'] = req.params[0] == 'archive'
    return 200, {'message': 'Success', 'errorCode': 0}


@route('POST', r'/api/v1/employer/employee')
def add_employee(req):
    """Adds an employee with a name, an e-mail address and a phone; they are invited to the app."""
    body = req.json()
    if req.session['type'] != 'employer' or not (body.get('name') or '').strip():
        raise ApiError(400, 'A name is required', 99)
    if body.get('teamPin') and any(e['teamPin'] == body['teamPin'] for e in STORE.data['employees']
                                   if e['employerId'] == req.session['employerId']):
        raise ApiError(400, 'Another employee already has this team PIN', 99)
    employee = {'id': max(e['id'] for e in STORE.data['employees']) + 1, 'employerId': req.session['employerId'],
                'userId': None, 'employeeName': body['name'].strip(), 'employeeContactEmail': body.get('emailAddress') or '',
                'phone': body.get('phone') or '', 'teamPin': body.get('teamPin') or '', 'hourlyRate': 0,
                'primaryRole': 'ROLE_EMPLOYEE', 'permissions': [], 'acceptedInvite': False, 'archived': False}
    STORE.data['employees'].append(employee)
    if employee['employeeContactEmail']:
        STORE.outbox['mail'].append({'to': employee['employeeContactEmail'], 'subject': 'Your invitation to the time clock'})
    return 200, {'message': 'Success', 'errorCode': 0, 'id': employee['id']}


@route('POST', r'/api/v1/archive/employee/(\d+)')
def archive_employee(req):
    """An archived employee leaves the lists."""
    own_employee(req, int(req.params[0]))['archived'] = True
    return 200, {'message': 'Success', 'errorCode': 0}


@route('POST', r'/employee/remove/(\d+)/(\d+)')
def remove_employee(req):
    """The employee and their time entries are removed."""
    employee = STORE.employee(int(req.params[1]))
    if employee is None or not employee['employerId'] == int(req.params[0]) == req.session['employerId']:
        return 200, {'message': 'Employee not found', 'errorCode': 99}
    STORE.data['employees'].remove(employee)
    STORE.data['timeEntries'] = [t for t in STORE.data['timeEntries'] if t['employeeId'] != employee['id']]
    return 200, {'message': 'Success', 'errorCode': 0}


# ---- Schedules, shift writes and one location --------------------------------------------------

def shift_json(shift, as_employer):
    """Employers see the pending values; employees see what was published."""
    view = dict(shift)
    if not as_employer:
        view.update(pendingShiftDateString=shift['shiftDateString'], pendingStartDateTimeIso8601=shift['startDateTimeIso8601'],
                    pendingEndDateTimeIso8601=shift['endDateTimeIso8601'], pendingLocationId=shift['locationId'])
    return view


def local_day(iso, zone):
    return parse_iso(iso).astimezone(zone).date()


def week_schedule(req, employee_ids, first, days, zone):
    """Shifts and approved time off of the employees in [first, first + days), in the device's zone.
    An employee sees only published shifts; the employer also sees pending and deleted ones."""
    as_employer = req.session['type'] == 'employer'
    last = first + datetime.timedelta(days=days - 1)
    shifts = [shift_json(h, as_employer) for h in STORE.data['shifts']
              if h['employerId'] == req.session['employerId'] and h['employeeId'] in employee_ids
              and (as_employer or (h['published'] and h['startDateTimeIso8601']))
              and first <= local_day(h['pendingStartDateTimeIso8601' if as_employer else 'startDateTimeIso8601'], zone) <= last]
    timeoffs = [t for t in STORE.data['timeOffs'] if t['employeeId'] in employee_ids and t['requestStatus'] == 'APPROVED'
                and local_day(t['requestStartDateIso'], zone) <= last and local_day(t['requestEndDateIso'], zone) >= first]
    hours = sum(millis(h['pendingStartDateTimeIso8601'], h['pendingEndDateTimeIso8601']) for h in shifts if not h['deleted']) / 3600000
    now = to_iso(datetime.datetime.now(datetime.timezone.utc))
    upcoming = sorted((h for h in STORE.data['shifts'] if h['employeeId'] in employee_ids and h['published']
                       and h['startDateTimeIso8601'] > now), key=lambda h: h['startDateTimeIso8601'])
    return 200, {'message': 'Success', 'errorCode': 0, 'shifts': shifts, 'timeoffs': timeoffs,
                 'scheduleLocations': [{'id': l['id'], 'name': l['name']} for l in STORE.data['locations']
                                       if l['employerId'] == req.session['employerId']],
                 'nextShift': shift_json(upcoming[0], False) if upcoming else None,
                 'totalTimeForPeriod': '%.2f' % hours}


def employer_staff(req):
    return [e['id'] for e in STORE.data['employees'] if e['employerId'] == req.session['employerId'] and not e['archived']]


@route('GET', r'/employee/(\d+)/schedules')
def employee_schedule(req):
    """Employee id 0 (the schedule screen outside team mode) is the employer's whole staff."""
    employee_id = int(req.params[0])
    ids = employer_staff(req) if employee_id == 0 and req.session['type'] == 'employer' else [employee_for(req, employee_id)['id']]
    return week_schedule(req, ids, datetime.date.fromisoformat(req.query['periodStartDate']),
                         int(req.query.get('days') or 7), zone_of(req.query.get('timeZoneId')))


@route('GET', r'/api/v1/schedules')
def all_schedules(req):
    """Everyone's week (Sunday to Saturday) around dateInWeek, if the employer allows coworkers to see it."""
    options = STORE.employer(req.session['employerId'])['options']
    if req.session['type'] != 'employer' and options.get('ALLOW_EMPLOYEES_TO_SEE_COWORKER_SCHEDULES') != '1':
        return 200, {'message': 'Your employer does not allow viewing coworker schedules', 'errorCode': 99}
    day = datetime.date.fromisoformat(req.query['dateInWeek'])
    first = day - datetime.timedelta(days=(day.weekday() + 1) % 7)
    return week_schedule(req, employer_staff(req), first, 7, zone_of(req.query.get('timeZoneId')))


@route('POST|PUT|DELETE', r'/api/v1/schedules(?:/(\d+))?')
def save_shift(req):
    """Shift writes from the schedule screen: they stay pending until the week is published."""
    if req.session['type'] != 'employer':
        raise ApiError(403, 'Forbidden')
    shift = next((h for h in STORE.data['shifts'] if req.params[0] and h['id'] == int(req.params[0])
                  and h['employerId'] == req.session['employerId']), None)
    if req.method != 'POST' and shift is None:
        raise ApiError(404, 'Shift not found', 99)
    if req.method == 'DELETE':
        shift.update(deleted=True, modified=True)
        return 200, {'message': 'Success', 'errorCode': 0}
    body = req.json()
    employee = own_employee(req, int(body.get('employeeId') or 0))
    start, end = stamp(body, 'startDateTimeIso8601'), stamp(body, 'endDateTimeIso8601')
    if end <= start:
        raise ApiError(400, 'The shift must end after it starts', 99)
    if shift is None:
        shift = {'id': max([h['id'] for h in STORE.data['shifts']] + [600]) + 1, 'employerId': employee['employerId'],
                 'shiftDateString': None, 'startDateTimeIso8601': None, 'endDateTimeIso8601': None,
                 'locationId': body.get('locationId') or 0, 'published': False, 'deleted': False}
        STORE.data['shifts'].append(shift)
    day = local_day(start, zone_of(body.get('timeZoneId'))).strftime('%m/%d/%Y')
    shift.update(employeeId=employee['id'], pendingShiftDateString=day, pendingStartDateTimeIso8601=start,
                 pendingEndDateTimeIso8601=end, pendingLocationId=body.get('locationId') or shift['locationId'],
                 notes=body.get('notes') or '', modified=True)
    return 200, {'message': 'Success', 'errorCode': 0, 'shift': shift}


@route('PUT', r'/api/v1/schedules/publish')
def publish(req):
    """The listed shifts' pending values become the published ones; deleted ones go."""
    ids = {int(i) for i in req.json().get('entities') or []}
    for shift in [h for h in STORE.data['shifts'] if h['id'] in ids and h['employerId'] == req.session['employerId']]:
        if shift['deleted']:
            STORE.data['shifts'].remove(shift)
        else:
            shift.update(shiftDateString=shift['pendingShiftDateString'], startDateTimeIso8601=shift['pendingStartDateTimeIso8601'],
                         endDateTimeIso8601=shift['pendingEndDateTimeIso8601'], locationId=shift['pendingLocationId'],
                         published=True, modified=False)
    return 200, {'message': 'Success', 'errorCode': 0}


LOCATION_FIELDS = ('name', 'phoneNumber', 'streetNumber', 'streetName', 'city', 'state', 'postalCode')


def location_json(place):
    return {k: v for k, v in place.items() if k != 'assignedEmployeeIds'}


def own_location(req, location_id):
    place = next((l for l in STORE.data['locations'] if l['id'] == location_id and l['employerId'] == req.session['employerId']), None)
    if place is None:
        raise ApiError(404, 'Location not found', 99)
    return place


@route('GET', r'/api/v1/location')
def locations(req):
    return 200, {'message': 'Success', 'errorCode': 0, 'locations': [
        location_json(l) for l in STORE.data['locations'] if l['employerId'] == req.session['employerId']]}


@route('POST|PATCH', r'/api/v1/location(/modify)?')
def save_location(req):
    """Creates or changes the location and the employees assigned to it."""
    if req.session['type'] != 'employer':
        raise ApiError(403, 'Forbidden')
    body = req.json()
    fields = body.get('location') or {}
    if not (fields.get('name') or '').strip():
        raise ApiError(400, 'A location needs a name', 99)
    if req.params[0]:
        place = own_location(req, int(fields.get('id') or 0))
    else:
        place = {'id': max([l['id'] for l in STORE.data['locations']] + [400]) + 1, 'employerId': req.session['employerId'],
                 'gpsLatitude': None, 'gpsLongitude': None}
        STORE.data['locations'].append(place)
    place.update({k: fields.get(k) or '' for k in LOCATION_FIELDS})
    place['assignedEmployeeIds'] = [own_employee(req, int(a['employeeId']))['id'] for a in body.get('assignedEmployees') or []]
    return 200, {'message': 'Success', 'errorCode': 0, 'location': location_json(place)}


@route('GET', r'/api/v1/location/(\d+)/assigned_employees')
def location_employees(req):
    place = own_location(req, int(req.params[0]))
    return 200, {'message': 'Success', 'errorCode': 0, 'employees': [
        {'employee': {'id': i, 'employeeName': STORE.employee(i)['employeeName']}} for i in place['assignedEmployeeIds']]}


@route('DELETE', r'/api/v1/location/(\d+)')
def delete_location(req):
    STORE.data['locations'].remove(own_location(req, int(req.params[0])))
    return 200, {'message': 'Success', 'errorCode': 0}


@route('GET', r'/api/v1/location/(\d+)')
def one_location(req):
    """The location's address keeps its state under "_state", as the app expects to rename it."""
    place = next((l for l in STORE.data['locations'] if l['id'] == int(req.params[0])
                  and l['employerId'] == req.session['employerId']), None)
    if place is None:
        return 200, {'message': 'Location not found', 'errorCode': 99}
    location = {k: v for k, v in place.items() if k not in ('state', 'assignedEmployeeIds')}
    location['_state'] = place['state']
    return 200, {'message': 'success', 'errorCode': 0, 'location': location}


# ---- Time off ----------------------------------------------------------------------------------

def may_manage(req):
    user = next((u for u in STORE.data['users'] if u['id'] == req.session['userId']), {})
    roles = [a['authority'] for a in user.get('userAuthorities') or []]
    return req.session['type'] == 'employer' or 'ROLE_MANAGER' in roles or 'ROLE_PAYROLL_MANAGER' in roles


def time_off_days(off):
    """The local days of a request, in its own zone."""
    zone = zone_of(off.get('requestTimeZoneId') or off.get('targetTimeZoneId'))
    first, last = local_day(off['requestStartDateIso'], zone), local_day(off['requestEndDateIso'], zone)
    return [first + datetime.timedelta(days=n) for n in range((last - first).days + 1)], zone


def post_time_off(off):
    """An approved paid request puts one PAID_* entry per day on the time sheet (hoursPerDay from
    08:00 for an all-day request, else its own hours); any other status takes them off again."""
    STORE.data['timeEntries'] = [t for t in STORE.data['timeEntries'] if t.get('parentTimeOffId') != off['id']]
    off['timeEntryId'] = None
    if off['requestStatus'] != 'APPROVED' or not off['requestType'].startswith('PAID_'):
        return
    days, zone = time_off_days(off)
    employee = STORE.employee(off['employeeId'])
    for day in days:
        if off['allDay']:
            start = datetime.datetime.combine(day, datetime.time(8), zone)
            span = (to_iso(start), to_iso(start + datetime.timedelta(hours=off['hoursPerDay'] or 0)))
        else:
            span = (stamp(off, 'requestStartDateIso'), stamp(off, 'requestEndDateIso'))
        entry = new_entry(employee, {'notes': 'Approved time off', 'modifiedBy': 'time off'}, span[0], span[1], off['requestType'])
        entry['parentTimeOffId'] = off['id']
        off['timeEntryId'] = off['timeEntryId'] or entry['id']


def sum_time_off(off):
    days, _ = time_off_days(off)
    hours = len(days) * (off['hoursPerDay'] or 0) if off['allDay'] else millis(off['requestStartDateIso'], off['requestEndDateIso']) / 3600000
    off.update(totalDays=float(len(days)), totalHours=float(hours), totalDecimalHours=float(hours),
               totalDecimalDays=float(len(days)), totalDecimalWeeks=round(len(days) / 7, 2))


@route('GET', r'/api/v1/timeoff(?:/employee/(\d+))?')
def time_offs(req):
    """Everyone's requests (for an employer or manager) or one employee's, in a date range."""
    if req.params[0]:
        ids = [employee_for(req, int(req.params[0]))['id']] if not may_manage(req) else [int(req.params[0])]
    elif may_manage(req):
        ids = employer_staff(req)
    else:
        raise ApiError(403, 'Forbidden')
    first, last = req.query['startDate'], req.query['toDate'] + 'T23:59:59Z'
    return 200, {'message': 'Success', 'errorCode': 0, 'entities': [
        t for t in STORE.data['timeOffs'] if t['employerId'] == req.session['employerId'] and t['employeeId'] in ids
        and t['requestStartDateIso'] <= last and t['requestEndDateIso'] >= first]}


@route('POST', r'/api/v1/timeoff')
def request_time_off(req):
    """An employee's request is pending; one that an employer or manager makes is approved."""
    body = req.json()
    employee = (staff_member if may_manage(req) else employee_for)(req, int(body.get('employeeId') or 0))
    off = dict(body, id=max([t['id'] for t in STORE.data['timeOffs']] + [700]) + 1, employerId=req.session['employerId'],
               employeeId=employee['id'], requestStatus='APPROVED' if may_manage(req) else 'PENDING',
               requestStartDateIso=stamp(body, 'requestStartDateIso'), requestEndDateIso=stamp(body, 'requestEndDateIso'),
               hoursPerDay=int(round(float(body.get('hoursPerDay') or 0))), submittedYear=int(body.get('submittedYear') or 0),
               notes=body.get('notesString') or '', allDay=bool(body.get('allDay')),
               requestTimeZoneId=body.get('requestTimeZoneId') or 'UTC',
               requestedByUserId=int(body.get('requestedByUserId') or 0) or None)
    if off['requestEndDateIso'] < off['requestStartDateIso'] or not off.get('requestType'):
        raise ApiError(400, 'A type and an end after the start are required', 99)
    sum_time_off(off)
    STORE.data['timeOffs'].append(off)
    post_time_off(off)
    return 200, {'message': 'Success', 'errorCode': 0, 'entity': off}


@route('PUT', r'/api/v1/timeoff/(\d+)')
def decide_time_off(req):
    """An employer or manager approves or denies; an employee cancels their own pending request."""
    off = next((t for t in STORE.data['timeOffs'] if t['id'] == int(req.params[0])
                and t['employerId'] == req.session['employerId']), None)
    status = req.json().get('requestStatus')
    if off is None:
        raise ApiError(404, 'Time off not found', 99)
    allowed = status in ('APPROVED', 'DENIED') and may_manage(req) or status == 'CANCELED' and off['requestStatus'] == 'PENDING' \
        and req.session['employeeId'] == off['employeeId']
    if not allowed:
        raise ApiError(403, 'You may not change this request', 99)
    off.update(requestStatus=status, updatedIso=to_iso(datetime.datetime.now(datetime.timezone.utc)))
    post_time_off(off)
    return 200, {'message': 'Success', 'errorCode': 0, 'entity': off}


@route('GET', r'/api/v1/timeoff(?:/employee/(\d+))?/calculate-totals')
def time_off_totals(req):
    """Approved hours per type in the selected year, per employee."""
    ids = [employee_for(req, int(req.params[0]))['id']] if req.params[0] else employer_staff(req)
    year = req.query.get('selected-year') or ''
    totals = {}
    for employee_id in ids:
        sums = {kind: 0.0 for kind in ('PAID_PTO', 'PAID_SICK', 'PAID_HOLIDAY', 'UNPAID_TIME_OFF')}
        for off in STORE.data['timeOffs']:
            if off['employeeId'] == employee_id and off['requestStatus'] == 'APPROVED' and off['requestStartDateIso'].startswith(year):
                sums[off['requestType']] = sums.get(off['requestType'], 0.0) + off['totalHours']
        totals[str(employee_id)] = {'paidTimeOff': {'totalTimeOffsMap': {
            kind: {'decimalHoursString': '%.2f' % hours} for kind, hours in sums.items()}}}
    return 200, {'message': 'Success', 'errorCode': 0, 'ezEmployeeTimeOffTotals': totals}


# ---- Feedback and defect reports ---------------------------------------------------------------

@route('POST', r'/feedback/send', auth=False)
def feedback(req):
    """Feedback and defect reports go to the outbox as mail."""
    form = req.form()
    if not form.get('developerToken') or not form.get('toEmail') or not (form.get('message') or '').strip():
        return 200, {'message': 'A recipient and a message are required', 'errorCode': 99}
    STORE.outbox['mail'].append({'to': form['toEmail'], 'from': form.get('fromEmail'), 'subject': 'Feedback',
                                 'message': form['message'], 'source': form.get('source')})
    return 200, {'message': 'Success', 'errorCode': 0}


# ---- Licence: always refuses -------------------------------------------------------------------

@route('GET', r'/api/v1/licenses')
def licenses(req):
    return 200, {'message': 'Success', 'valid': False, 'availableEmployeeSlots': 0,
                 'subscriptionProvider': 'PRISANIX_FREE_TRIAL', 'planProvider': 'PRISANIX_FREE_TRIAL',
                 'nextBillingDate': '', 'freeTrialDaysLeft': 0,
                 'subscriptionPlan': {'name': 'Free', 'description': 'No valid licence',
                                      'andriodPlanName': '', 'monthlyFee': 0, 'maximumEmployees': 0,
                                      'enabledFeatures': []},
                 'featurePackages': []}


# ---- Push registration and metrics -------------------------------------------------------------

@route('POST', r'/api/v1/push')
def push(req):
    registration = req.json()
    STORE.outbox['push'].append(registration)
    return 200, {'message': 'Success', 'errorCode': 0}


@route('POST', r'/metric/write', auth=False)
def metric(req):
    STORE.outbox['metrics'].append(req.form())
    return 200, {'message': 'Success', 'errorCode': 0}


# ---- Test hooks --------------------------------------------------------------------------------

@route('POST', r'/stub/reset', auth=False)
def reset(req):
    STORE.reset()
    return 200, {'message': 'Success', 'errorCode': 0}


@route('GET', r'/stub/outbox', auth=False)
def outbox(req):
    return 200, STORE.outbox


@route('GET', r'/stub/store', auth=False)
def store(req):
    return 200, STORE.data


# ---- HTTP plumbing -----------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self, method):
        path = urlparse(self.path).path
        for route_method, pattern, auth, handler in ROUTES:
            match = pattern.match(path)
            if method in route_method.split('|') and match:
                req = Request(self, method, match)
                try:
                    with STORE.lock:
                        if auth:
                            req.session = STORE.sessions.get(req.token())
                            if req.session is None:
                                raise ApiError(401, 'unauthorized')
                        status, body = handler(req)
                except ApiError as error:
                    status, body = error.status, error.body
                return self.send(status, body)
        self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.send(404, {'message': 'Not found: %s %s' % (method, path), 'errorCode': 404})

    def send(self, status, body):
        data = json.dumps(body).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any('GET')

    def do_POST(self):
        self.handle_any('POST')

    def do_PUT(self):
        self.handle_any('PUT')

    def do_PATCH(self):
        self.handle_any('PATCH')

    def do_DELETE(self):
        self.handle_any('DELETE')

    def log_message(self, fmt, *args):
        sys.stderr.write('backend: %s\n' % (fmt % args))


def main():
    cert, key = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print('backend stand-in listening on https://127.0.0.1:%d' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
