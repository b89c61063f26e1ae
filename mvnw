#!/bin/sh
# Runs Maven 3.9.9, which Tycho 4 needs; the installed Maven fetches it once from Maven Central.
M="$HOME/.m2/apache-maven-3.9.9"
[ -x "$M/bin/mvn" ] || (cd "$(mktemp -d)" && mvn -q dependency:unpack -DoutputDirectory="$HOME/.m2" \
  -Dartifact=org.apache.maven:apache-maven:3.9.9:zip:bin) || exit 1
exec "$M/bin/mvn" "$@"
