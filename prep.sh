# Run by Maven (initialize): prep.sh BUILD_DIR LOCAL_REPO OFFLINE
# 1. Fetches every artifact of deps.txt ("main|test|plugin group:artifact:version:jar|aar") without its
#    dependencies, 2. unpacks main ones into lib/, test ones into test-lib/ (AARs: classes.jar and
#    libs/*.jar; META-INF/services merged; kapt ignores classes/ on its classpath), 3. builds resources.ap_ and the library R classes with aapt,
#    4. fails if aapt's ids for the app differ from src/main/java/ru/valnolin/messenger/R.java.
set -euo pipefail
T=$1 M=$2 x=$T/x
f() { IFS=: read -r g a v t <<<"$1"; echo "$M/${g//.//}/$a/$v/$a-$v.$t"; }
rm -rf $T/gen && mkdir -p $T/gen
while read -r s c; do [ -f "$(f $c)" ] || miss=1; done <deps.txt
if [ "${miss-}" ]; then
  sed -E 's#^\S+ ([^:]+):([^:]+):([^:]+):(\w+)$#<dependency><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>#' deps.txt |
    { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'; cat; echo '</dependencies></project>'; } >$T/deps.xml
  mvn -B -q $([ "$3" = true ] && echo -o) -Dmaven.repo.local=$M -f $T/deps.xml dependency:resolve
fi
S= P=
unpack() { # jar scope dir; META-INF/services files are merged
  for v in $(unzip -Z1 "$1" | grep '^META-INF/services/.'); do { unzip -p "$1" $v; echo; } >>$x/$2/${v##*/}; done
  unzip -qo "$1" -d $3
}
if ! cmp -s deps.txt $T/deps.ok; then
  rm -rf $T/aar $x $T/lib $T/test-lib && mkdir -p $x/main $x/test $T/aar
  while read -r s c; do
    d=$T/lib; [ $s = test ] && d=$T/test-lib; [ $s = plugin ] && continue
    a=$(f $c)
    if [ ${a##*.} = jar ]; then unpack $a $s $d; continue; fi
    r=$T/aar/${c//:/_}; unzip -qo $a -d $r
    for j in $r/classes.jar $r/libs/*.jar; do [ ! -f $j ] || unpack $j $s $d; done
  done <deps.txt
  for s in main test; do d=$T/lib; [ $s = test ] && d=$T/test-lib
    rm -rf $d/module-info.class $d/META-INF/versions $d/META-INF/services; mkdir -p $d/META-INF; cp -r $x/$s $d/META-INF/services; done
# aapt (Android 10) is older than the AARs: drop v31+ resources, android:lStar, aapt2's <id name=.../>
find $T/aar -type d -regex '.*/res/[^/]*-v\(3[1-9]\|[4-9][0-9]\)' -prune -exec rm -rf {} +
find $T/aar -path '*/res/*.xml' -exec sed -i -e 's#<attr name="android:lStar"/>##' -e 's/ android:lStar="[^"]*"//' \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  cp deps.txt $T/deps.ok
fi
for r in $T/aar/*; do [ ! -d $r/res ] || S="$S -S $r/res"
  [ ! -s $r/R.txt ] || P="$P:$(grep -o 'package="[^"]*"' $r/AndroidManifest.xml | cut -d'"' -f2)"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S --extra-packages ${P#:} -J $T/gen -F $T/resources.ap_
R=ru/valnolin/messenger/R.java
ids() { awk '/ class /{c=$5} / int /{gsub(/[ ;]/,""); sub(/^publicstatic(final)?int/,""); print c"."$0}' $1 | sort; }
bad=$(comm -23 <(ids src/main/java/$R) <(ids $T/gen/$R))
rm $T/gen/$R
[ -z "$bad" ] || { echo "R.java ids differ from aapt's: $bad" >&2; exit 1; }
