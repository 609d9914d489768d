#!/usr/bin/env bash
# Starts the app's Parse backend for local runs and tests (Debian's PostgreSQL 15, then npm's
# parse-server on 127.0.0.1:1337/parse) and seeds it. Run as root; safe to run again.
set -eu
cd "$(dirname "$0")"
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
psql() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(psql "SELECT 1 FROM pg_roles WHERE rolname='staystrong'")" = 1 ] ||
  psql "CREATE ROLE staystrong LOGIN PASSWORD 'staystrong'"
[ "$(psql "SELECT 1 FROM pg_database WHERE datname='staystrong'")" = 1 ] ||
  psql "CREATE DATABASE staystrong OWNER staystrong"
health=http://127.0.0.1:1337/parse/health
if ! curl -sf $health >/dev/null; then
  nohup node server.js >parse-server.log 2>&1 &
  for _ in $(seq 60); do curl -sf $health >/dev/null && break; sleep 1; done
fi
node seed.js
