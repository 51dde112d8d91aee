#!/bin/bash
# Starts the Eclipse IDE (org.eclipse.ui.ide.workbench) on Equinox with the bundles that
# `mvn package` gathered in eclipse-host/target/bundles and every bundle jar the project's
# modules built (<repo>/*/target/*.jar, <repo>/stubs/*/target/*.jar; jars without a
# Bundle-SymbolicName are left out). Bundles named in eclipse-host/autostart.txt are started
# at launch. The process ends with the IDE, with its exit code.
#   eclipse-host/start.sh <workspace-folder> [more Eclipse/OSGi arguments]
#   eclipse-host/start.sh --check <workspace-folder>   (starts nothing: lists each bundle that
#                                                       does not resolve, with the reason; exit 1 if any)
# HOST_CONFIG=<folder> sets the configuration folder (default: one per workspace under
# eclipse-host/target/config).
set -e
HOST=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HOST")
CHECK=
if [ "$1" = --check ]; then CHECK=1; shift; fi
if [ $# -lt 1 ]; then echo "usage: $0 [--check] <workspace-folder> [arguments]" >&2; exit 2; fi
mkdir -p "$1"
WS=$(cd "$1" && pwd)
shift
OSGI=$(ls "$HOST"/target/bundles/org.eclipse.osgi-*.jar 2>/dev/null | head -1)
if [ -z "$OSGI" ] || [ ! -f "$HOST/target/classes/eclipsehost/Start.class" ]; then
  echo "no bundles in $HOST/target/bundles: build them first (mvn -B -q -pl eclipse-host -am package)" >&2
  exit 2
fi
CONF=${HOST_CONFIG:-$HOST/target/config/$(printf %s "$WS" | md5sum | cut -c1-12)}
mkdir -p "$CONF"

# the symbolic name of a jar's bundle, empty if it is none
bsn() {
  unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' |
    awk '/^ /{l = l substr($0, 2); next} {print l; l = $0} END {print l}' |
    sed -n 's/^Bundle-SymbolicName: *\([^; ]*\).*/\1/p'
}
# start flags: the platform's own, then autostart.txt (lines "name" or "name@level", # comments)
declare -A START=([org.eclipse.equinox.common]=@2:start [org.apache.felix.scr]=@2:start
  [org.eclipse.equinox.event]=@2:start [org.eclipse.core.runtime]=@start)
if [ -f "$HOST/autostart.txt" ]; then
  while read -r line; do
    line=${line%%#*}; line=${line//[[:space:]]/}
    [ -z "$line" ] && continue
    case $line in *@*) START[${line%@*}]=@${line#*@}:start ;; *) START[$line]=@start ;; esac
  done < "$HOST/autostart.txt"
fi
BUNDLES=
for jar in "$HOST"/target/bundles/*.jar "$ROOT"/*/target/*.jar "$ROOT"/stubs/*/target/*.jar; do
  [ -f "$jar" ] || continue
  name=$(bsn "$jar")
  [ -z "$name" ] || [ "$name" = org.eclipse.osgi ] && continue
  BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$jar${START[$name]}"
done

CLEAN=
if ! grep -qxF "osgi.bundles=$BUNDLES" "$CONF/config.ini" 2>/dev/null; then CLEAN=-clean; fi
cat > "$CONF/config.ini" <<INI
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.configuration.cascaded=false
osgi.checkConfiguration=true
eclipse.consoleLog=true
INI
if [ -n "$CHECK" ]; then
  exec java -cp "$HOST/target/classes:$OSGI" eclipsehost.Check "$CONF"
fi
exec java -XX:TieredStopAtLevel=1 $HOST_JAVA_OPTS -cp "$HOST/target/classes:$OSGI" eclipsehost.Start \
  -configuration "file:$CONF/" -data "$WS" -consoleLog $CLEAN "$@"
