#!/usr/bin/env bash
# Installs what the Maven build needs besides JDK 17 and Maven (Debian, as root): Debian's aapt,
# API 29's framework-res.apk for aapt -I, and unzip (build/android-res.sh unpacks the AARs).
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends "${need[@]}"
fi
echo "setup: aapt, android-framework-res and unzip are installed"
