#!/bin/sh
# Stand-in for the phone, a device that is not rebuilt here. As root, "up" lays out what the app
# reads of one: by-name partition links to small image files of known bytes, /system (with xbin/)
# and /efs as mounts, and the internal and external storage folders that EXTERNAL_STORAGE and
# SECONDARY_STORAGE name. "down" removes all of it again.
# Usage: sh stubs/device.sh up|down
internal=${EXTERNAL_STORAGE:-/storage/sdcard0}
external=${SECONDARY_STORAGE:-/storage/extSdCard}
links=/dev/block/platform/standin/by-name

down() {
	umount /system /efs 2>/dev/null
	rm -rf /dev/block/platform/standin /dev/block/mmcblk0p3 /dev/block/mmcblk0p4 /dev/block/mmcblk0p5 \
		/dev/block/mmcblk0p6 "$internal" "$external"
	rmdir /dev/block/platform /dev/block /system /efs /storage 2>/dev/null
	return 0
}

up() {
	down
	mkdir -p $links /system /efs "$internal" "$external" || exit 1
	n=3
	for name in efs modemst1 fsg system; do
		yes "$name partition bytes" | head -c 4096 > /dev/block/mmcblk0p$n
		ln -s /dev/block/mmcblk0p$n $links/$name
		n=$((n + 1))
	done
	mount -t tmpfs /dev/block/mmcblk0p6 /system && mkdir /system/xbin &&
		mount -t tmpfs /dev/block/mmcblk0p3 /efs
}

case "$1" in
	up) up ;;
	down) down ;;
	*) echo "usage: $0 up|down" >&2; exit 2 ;;
esac
