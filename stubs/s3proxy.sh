#!/usr/bin/env bash
# Stand-in for IBM Cloud Object Storage: runs the given command against S3Proxy (org.gaul:s3proxy)
# on this machine, with the container of ObjectStorage.properties created. Usage: stubs/s3proxy.sh CMD...
set -euo pipefail
cd "$(dirname "$0")/.."
props=src/main/resources/com/garrevex/objectstorage/ObjectStorage.properties
mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=target/stubs
mkdir -p "target/s3proxy/$(sed -n 's/^container=//p' $props)"
java -jar target/stubs/s3proxy-2.6.0-jar-with-dependencies.jar --properties stubs/s3proxy.conf > target/s3proxy.log 2>&1 &
pid=$!
trap 'kill $pid' EXIT
port=$(sed -n 's/^s3proxy.endpoint=.*://p' stubs/s3proxy.conf)
for i in $(seq 60); do
    (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    kill -0 $pid || { cat target/s3proxy.log; exit 1; }
    sleep 1
done
"$@"
