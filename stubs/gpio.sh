#!/usr/bin/env bash
# Stand-in for the Raspberry Pi's GPIO sysfs, which this machine lacks.
# Lays out DIR as a /sys/class/gpio tree (export, unexport, and gpioN/{direction,active_low,value}
# for each GPIO of RasPiPin), then runs COMMAND in a private mount namespace where DIR is mounted
# on /sys/class/gpio. The files are the pins: `echo 1 > DIR/gpio27/value` sets GPIO27 high.
# Needs root (unshare -m).
#
# Usage: stubs/gpio.sh DIR COMMAND...
set -eu
dossier=$(realpath -m "$1")
shift
mkdir -p "$dossier"
: > "$dossier/export"
: > "$dossier/unexport"
for n in 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27; do
	mkdir -p "$dossier/gpio$n"
	echo in > "$dossier/gpio$n/direction"
	echo 0 > "$dossier/gpio$n/active_low"
	echo 0 > "$dossier/gpio$n/value"
done
exec unshare -m -- bash -c 'mount -t tmpfs tmpfs /sys/class && mkdir /sys/class/gpio && mount --bind "$0" /sys/class/gpio && exec "$@"' "$dossier" "$@"
