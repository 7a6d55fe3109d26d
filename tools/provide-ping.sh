#!/usr/bin/env bash
# Provides /system/bin/ping, the device binary LoginActivity and GameListFragment run: Debian's iputils-ping,
# linked there (a stand-in for the device's binary). Needs root; run by .ci/run and by the start (AppStart).
set -euo pipefail
if ! dpkg -s iputils-ping >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq iputils-ping
fi
mkdir -p /system/bin
ln -sf "$(dpkg -L iputils-ping | grep -m1 '/bin/ping$')" /system/bin/ping
