#!/bin/bash
# Waits (up to 60 s) until the stand-in server (stubs/server) accepts connections on 127.0.0.1:80
# and :443 and its hosts file and trust store exist: wait.sh <stateDir>
state="$1"
for i in $(seq 1 120); do
	if [ -f "$state/hosts" ] && [ -f "$state/stub.jks" ] \
		&& (exec 3<>"/dev/tcp/${STUB_IP:-127.0.0.1}/80") 2>/dev/null && (exec 3<>"/dev/tcp/${STUB_IP:-127.0.0.1}/443") 2>/dev/null; then
		exit 0
	fi
	sleep 0.5
done
echo "the stub server did not start within 60 s; see $state/server.log" >&2
exit 1
