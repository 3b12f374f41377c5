#!/bin/sh
# Re-makes the placeholder sounds and the PhaseDebug pack files in src/main/assets:
#   * the 18 .ogg files the game opens with core.openSound: 0.2 s of silence, Ogg Vorbis;
#   * bgm_game.mp3 and se_select.mp3 (PhaseDebug): 0.2 s of silence, MP3;
#   * common.dcz, db.dcz, if.dcz (PhaseDebug): plain zip archives of small placeholder PNGs,
#     one solid shape each with a word naming it. Each image sits in a pack that is open when
#     PhaseDebug opens it: icon.png in common.dcz (usePackFile), bg_02.png in db.dcz (slot 1,
#     still open after closePackFile(2)), ch.png, ch_skeleton.png, shop_icon.png in if.dcz (slot 2).
# Needs (Debian): vorbis-tools (oggenc), lame, imagemagick (convert), zip.
# Output is reproducible: fixed Ogg serial, no PNG time chunks, fixed zip time stamps.
set -eu

cd "$(dirname "$0")/.."
out=src/main/assets
mkdir -p "$out"

for tool in oggenc lame convert zip; do
	command -v "$tool" >/dev/null 2>&1 || {
		echo "packs.sh: $tool is missing (apt-get install vorbis-tools lame imagemagick zip)" >&2
		exit 1
	}
done

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

# 0.2 s of 16-bit mono silence at 22050 Hz
head -c 8820 /dev/zero >"$tmp/silence.raw"

for name in bgm_Title bgm_menu_top bgm_menu_sub bgm_choice bgm_pazzle bgm_result \
	se_bt_ok se_bt_cancel se_forcus se_flick se_pazzle_flick se_pazzle_tap se_rating se_skill \
	allclear gingle_clear gingle_levelup gingle_levelup_ng; do
	oggenc -Q -r -B 16 -C 1 -R 22050 -q 0 -s 1 --discard-comments \
		-o "$out/$name.ogg" "$tmp/silence.raw"
done

for name in bgm_game se_select; do
	lame --silent -r -s 22.05 --bitwidth 16 --signed --little-endian -m m -b 32 \
		--noreplaygain -t "$tmp/silence.raw" "$out/$name.mp3"
done

# png NAME WIDTH HEIGHT COLOUR SHAPE WORD: a white image with one solid shape and a word
png() {
	w=$2
	h=$3
	case $5 in
	circle) draw="circle $((w / 2)),$((h / 2)) $((w / 2)),2" ;;
	*) draw="rectangle 2,2 $((w - 3)),$((h - 3))" ;;
	esac
	convert -size "${w}x${h}" xc:white -fill "$4" -draw "$draw" \
		-fill black -pointsize 12 -gravity center -annotate +0+0 "$6" \
		-define png:exclude-chunks=date,time +set date:create +set date:modify \
		-strip "PNG24:$tmp/$1"
}

png icon.png 64 64 '#4a90d9' circle icon
png ch.png 64 64 '#e07a5f' rectangle ch
png ch_skeleton.png 256 448 '#81b29a' rectangle skeleton
png shop_icon.png 128 168 '#f2cc8f' rectangle shop
png bg_02.png 44 44 '#c9d6df' rectangle bg

pack() {
	name=$1
	shift
	(cd "$tmp" && touch -d '2000-01-01 00:00:00' "$@" && rm -f "$name" && zip -q -X "$name" "$@")
	cp "$tmp/$name" "$out/$name"
}

pack common.dcz icon.png
pack db.dcz bg_02.png
pack if.dcz ch.png ch_skeleton.png shop_icon.png

echo "packs.sh: sounds and packs written to $out"
