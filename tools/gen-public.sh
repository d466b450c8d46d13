#!/usr/bin/env bash
# tools/gen-public.sh: (re)writes res/values/public.xml and ids.xml from the committed R.java.
# ids.xml defines every id R.java names; public.xml pins each resource that res/ defines to the id
# R.java gives it (aapt refuses a <public> line for an undefined resource). Run it after adding a
# resource, and commit both files.
set -euo pipefail
cd "$(dirname "$0")/.."
V=src/main/res/values R=src/main/java/com/galretor/app/R.java
values=$(find src/main/res -path '*/values*' -name '*.xml' ! -name public.xml ! -name ids.xml)
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk -f tools/rfields.awk "$R" | awk '$1 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n", $2 }'
  echo '</resources>'; } > $V/ids.xml
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk -f tools/rfields.awk "$R" | while read -r type name id; do
    real=$name
    case $type in
      id) ;;
      layout|drawable|mipmap|xml|raw|font) ls src/main/res/$type*/"$name".* >/dev/null 2>&1 || continue ;;
      *) real=$(grep -ohE "<$type name=\"${name//_/[._]}\"" $values | head -1 | cut -d'"' -f2 || true); [ -n "$real" ] || continue ;;
    esac
    printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$real" "$id"
  done
  echo '</resources>'; } > $V/public.xml
