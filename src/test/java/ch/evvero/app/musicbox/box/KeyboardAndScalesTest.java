/*
 * Checks the special keyboard file, which the first create writes and later creates read and
 * validate, and the two scales that turn keys into y positions and ticks into x positions on the
 * strip.
 */
package ch.evvero.app.musicbox.box;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.evvero.app.musicbox.AppException;
import ch.evvero.app.musicbox.AppPreferences;
import ch.evvero.app.musicbox.FxTestSupport;
import ch.evvero.app.musicbox.shared.ScaleType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The special keyboard file, and the scales that turn keys and ticks into strip positions.
 */
class KeyboardAndScalesTest {

  @Test
  void specialKeyboardIsWrittenOnFirstUseReadAfterwardsAndBadJsonRefused() throws Exception {
    FxTestSupport.startFx();
    AppPreferences.create("PaperStripEditor");
    Path file = Path.of(AppPreferences.getUserDir(), "special.keys");

    MusicboxKeyboard first = MusicboxKeyboard.create(KeyboardType.SPECIAL);
    assertEquals("Generated Special Keyboard", first.getName());
    assertEquals(30, first.size());
    assertEquals(700, first.getSheetHeight());

    // Renaming inside the file shows that the second create reads the file instead of generating
    // it again.
    Files.writeString(file, Files.readString(file).replace("Generated Special Keyboard", "My box"));
    MusicboxKeyboard second = MusicboxKeyboard.create(KeyboardType.SPECIAL);
    assertEquals("My box", second.getName());
    assertEquals(30, second.size());

    // A file whose keys entry is a plain number is refused with AppException.
    Files.writeString(file, "{\"name\": \"My box\", \"keys\": 5}");
    assertThrows(AppException.class, () -> MusicboxKeyboard.create(KeyboardType.SPECIAL));
  }

  @Test
  void keyScaleMapsKeysToHeightsAndClampsAtTheEdges() {
    KeyScale scale = new KeyScale(MusicboxKeyboard.create(KeyboardType.KEYS_15), ScaleType.EN_DUR, 280);
    // 15 keys across a height of 280 leave 14 gaps of 20.
    assertEquals(20, scale.getKeyHeight());
    assertEquals(1, scale.keyFromY(280));
    // Key 1 lies at the bottom, so y 245 is 35 above 280, which is 1.75 key heights, rounded to 2
    // steps, giving key 3; any y outside 0 to 280 clamps to key 1 or key 15.
    assertEquals(3, scale.keyFromY(245));
    assertEquals(15, scale.keyFromY(0));
    assertEquals(1, scale.keyFromY(400));
    assertEquals(15, scale.keyFromY(-60));
    // Lines sit 0.5 below the key grid: key 3 at 280 - 2 * 20 + 0.5 = 240.5, and keys out of range
    // clamp like keyFromY.
    assertEquals(280.5, scale.yFromKey(1));
    assertEquals(240.5, scale.yFromKey(3));
    assertEquals(280.5, scale.yFromKey(0));
    assertEquals(0.5, scale.yFromKey(99));
    // y 241 rounds to key 3, whose tone has MIDI number 76, and that tone maps back to key 3's
    // line.
    assertEquals(76, scale.toneFromY(241).getMidiToneNumber());
    assertEquals(240.5, scale.yFromTone(scale.toneFromY(241)));
  }

  @Test
  void tickScaleSnapsToTheTicksPerQuarterAndOffsetsByItsFirstQuarter() {
    // 20 per minimal tick at 120 bpm: 80 a quarter; 4 ticks a quarter snap to 20.
    TickScale scale = new TickScale(0, 20, 4, 120);
    assertEquals(80, scale.getQuarterLen());
    // At 10 wide a tick, x 85 snaps to 80, which is tick 8; x 9 snaps down to 0 and x 11 up to 20,
    // which is tick 2.
    assertEquals(8, scale.tickFromX(85));
    assertEquals(0, scale.tickFromX(9));
    assertEquals(2, scale.tickFromX(11));
    assertEquals(80, scale.xFromTick(8));
    assertEquals(100, scale.tickXFromX(95));
    // 2800 / 80 = 35 quarters.
    assertEquals(35, scale.getQuartersForWidth(2800));

    // With one snap a quarter x rounds to multiples of 80: 50 goes to 80 (tick 8) and 30 goes to
    // 0.
    assertEquals(8, new TickScale(0, 20, 1, 120).tickFromX(50));
    assertEquals(0, new TickScale(0, 20, 1, 120).tickFromX(30));
    // At 60 bpm a quarter is 160 wide, so x 160 is still tick 8.
    assertEquals(8, new TickScale(0, 20, 4, 60).tickFromX(160));

    // A first quarter of 10 puts tick 80 (10 quarters of 8 ticks) at x 0.
    TickScale fromTen = new TickScale(10, 20, 4, 120);
    assertEquals(80, fromTen.tickFromX(0));
    assertEquals(80, fromTen.xFromTick(88));
    // Extends the quarter list up to quarter 12, spaced 80 apart from x 0.
    fromTen.setQuarterTo(12);
    assertEquals("10@0.0 11@80.0 12@160.0", fromTen.getQuarters().stream()
        .map(q -> q.getNum() + "@" + q.getxPos()).collect(Collectors.joining(" ")));
  }
}
