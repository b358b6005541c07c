#!/usr/bin/env bash
# Writes the steps course's items as MusicXML assets: <dir>/musicxml/L<l>-<i>.xml for STANDARD and
# <dir>/musicxml/<course>_L<l>-<i>.xml for the others (StepsCourseLib.kt getMusicXmlFileName), every
# level of every course (LevelLib.kt: 156 levels of 10 items). Each is the plainest form the parser
# takes: the course's clef, key 0, 4/4, two bars of quarter notes ending on a half note, a stepwise
# tune within a fifth of the tonic. The major/minor rule of ScoreData.isMajor (no <mode> in the
# file) picks C major or A minor.
# usage: musicxml-assets.sh <assets dir>
set -euo pipefail
DIR=$1/musicxml
rm -rf "$DIR"; mkdir -p "$DIR"

# course:levels:clef sign:clef line:octave of the major tonic C (A minor starts a sixth lower)
COURSES="standard:10:G:2:5 prep_treble:10:G:2:5 prep_bass:10:F:4:3 intro_treble:10:G:2:5
intro_bass:10:F:4:3 elementary_treble:10:G:2:5 elementary_bass:10:F:4:3 intermediate_treble:10:G:2:5
intermediate_bass:10:F:4:3 advanced_treble:10:G:2:5 advanced_bass:10:F:4:3 master_treble:5:G:2:5
master_bass:5:F:4:3 chorubungen_first:8:G:2:5 chorubungen_second:8:G:2:5 soprano:5:C:1:4
alto:5:C:3:4 tenor:5:C:4:4 baritone:5:C:5:3"
# ten tunes as scale degrees 0-4 (seven notes: four quarters, two quarters and a half)
TUNES=(0121210 0212310 0123420 4321210 0242310 2101210 0120120 4231210 0011210 2343210)
MAJOR=(C D E F G); MINOR=(A B C D E)

for c in $COURSES; do
  IFS=: read -r course levels sign line octave <<< "$c"
  prefix="${course}_"; [ "$course" = standard ] && prefix=""
  for ((l = 1; l <= levels; l++)); do
    for ((i = 1; i <= 10; i++)); do
      case $course in
        prep_*) major=1 ;;
        soprano|alto|tenor|baritone) major=$(( l == 1 || l == 3 || (l != 2 && l != 4 && i % 2 == 1) )) ;;
        *) major=$(( l % 2 )) ;;
      esac
      tune=${TUNES[(l + i - 2) % 10]}
      notes=""
      for ((n = 0; n < 7; n++)); do
        d=${tune:n:1}
        if ((major)); then step=${MAJOR[d]}; o=$octave; else step=${MINOR[d]}; o=$(( d < 2 ? octave - 1 : octave )); fi
        if ((n == 6)); then dur=2; type=half; else dur=1; type=quarter; fi
        ((n == 4)) && notes+='</measure><measure number="2">'
        notes+="<note><pitch><step>$step</step><octave>$o</octave></pitch><duration>$dur</duration><type>$type</type></note>"
      done
      printf '%s\n' '<?xml version="1.0" encoding="UTF-8"?>' \
        "<score-partwise version=\"3.1\"><part-list><score-part id=\"P1\"><part-name>Voice</part-name></score-part></part-list><part id=\"P1\"><measure number=\"1\"><attributes><divisions>1</divisions><key><fifths>0</fifths></key><time><beats>4</beats><beat-type>4</beat-type></time><clef><sign>$sign</sign><line>$line</line></clef></attributes>$notes</measure></part></score-partwise>" \
        > "$DIR/${prefix}L$l-$i.xml"
    done
  done
done
