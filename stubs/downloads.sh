#!/usr/bin/env bash
# Stand-in for the files of the download site: fills <folder>/<okmVersion>/ with Tomcat-<tv>.zip,
# the real Apache Tomcat from Maven Central repacked with its top folder named tomcat-<tv>, and
# IxraVan-<ov>.zip, holding a placeholder IxraVan.war (a blank web application) and its md5sum.txt.
# Usage: bash stubs/downloads.sh <folder> [okmVersion] [tomcatVersion]
set -euo pipefail
dest=$(mkdir -p "$1/${2:-6.3.12}" && cd "$1/${2:-6.3.12}" && pwd)
tv=${3:-8.5.69}
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cd "$work"

mvn -q -B -Dstyle.color=never dependency:copy -Dartifact="org.apache.tomcat:tomcat:$tv:zip" -DoutputDirectory="$work"
mkdir unzipped && (cd unzipped && jar xf "../tomcat-$tv.zip" && mv "apache-tomcat-$tv" "tomcat-$tv")
jar cfM "$dest/Tomcat-$tv.zip" -C unzipped "tomcat-$tv"

mkdir -p war/WEB-INF
echo '<web-app xmlns="http://xmlns.jcp.org/xml/ns/javaee" version="3.1"/>' > war/WEB-INF/web.xml
echo '<html><body>IxraVan placeholder</body></html>' > war/index.html
jar cfM IxraVan.war -C war .
md5sum IxraVan.war > md5sum.txt
jar cfM "$dest/IxraVan-${2:-6.3.12}.zip" IxraVan.war md5sum.txt
echo "Filled $dest"
