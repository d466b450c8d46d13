# Prints "type name id" (id in decimal) for each int field of an R.java, whether it is set in a
# "static final int x = v;" initialiser or in a "static { x = v; ... }" block. Styleables are skipped.
function num(s,  i, n) { if (s !~ /^0[xX]/) return s + 0; n = 0; s = tolower(substr(s, 3))
  for (i = 1; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return n }
function emit(l,  p, name, v) { split(l, p, /=/); name = p[1]; v = p[2]; gsub(/[ \t;]/, "", name); gsub(/[ \t;]/, "", v)
  if (c != "styleable" && v ~ /^(0[xX])?[0-9a-fA-F]+$/) printf "%s %s %.0f\n", c, name, num(v) }
/class [A-Za-z_][A-Za-z0-9_]* *[{]/ { c = $0; sub(/.*class /, "", c); sub(/[^A-Za-z0-9_].*/, "", c) }
/static final int [A-Za-z_][A-Za-z0-9_]* *= *[0-9xXa-fA-F]+ *;/ { l = $0; sub(/.*static final int /, "", l); sub(/;.*/, "", l); emit(l) }
/static *[{]/ { l = $0; sub(/.*static *[{]/, "", l); sub(/[}].*/, "", l); n = split(l, f, /;/)
  for (i = 1; i <= n; i++) if (f[i] ~ /=/) emit(f[i]) }
