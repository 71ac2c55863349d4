#!/bin/bash
# Builds and starts the stand-in for the app's backend (stubs/server), from the project root or
# anywhere: run.sh <stateDir>. Writes <stateDir>/hosts (for
# -Djdk.net.hosts.file) naming every host in the app's URLs and the server's data, makes the
# self-signed <stateDir>/stub.jks (password changeit) for those names if missing, compiles the
# server into <stateDir>/classes and runs it in place of this shell; its output goes to
# <stateDir>/server.log. STUB_IP (default 127.0.0.1) picks the loopback address it takes, so that
# several checkouts can run their tests at once.
set -e
state="$1"
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
mkdir -p "$state"
ip="${STUB_IP:-127.0.0.1}"
hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' "$root/src/main" "$root/stubs" | sed -E 's#^https?://##' \
	| grep '[A-Za-z]' | sort -u)
echo "$ip localhost" $hosts > "$state/hosts"
san="dns:localhost$(printf ',dns:%s' $hosts),ip:$ip"
if [ ! -f "$state/stub.jks" ] || [ "$(cat "$state/stub.san" 2>/dev/null)" != "$san" ]; then
	rm -f "$state/stub.jks"
	keytool -genkeypair -keystore "$state/stub.jks" -storepass changeit -keypass changeit -alias stub \
		-keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" -ext "SAN=$san" > "$state/keytool.log" 2>&1 \
		|| { cat "$state/keytool.log" >&2; exit 1; }
	echo "$san" > "$state/stub.san"
fi
javac -nowarn -encoding UTF-8 -d "$state/classes" "$here"/*.java
exec java -Dstub.ip="$ip" -Djava.awt.headless=true -Xmx128m -cp "$state/classes" StubServer "$state" "$here" >> "$state/server.log" 2>&1
