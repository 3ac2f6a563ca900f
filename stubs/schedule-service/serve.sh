#!/usr/bin/env bash
# Stand-in for the station's schedule web service (AppController.GET_SCHEDULE_SERVICE_BASE_URL),
# which can't be had here: Python's http.server serves this folder's schedule<offset>.json files
# on 127.0.0.1. Usage: serve.sh [port] (8765 by default).
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1
