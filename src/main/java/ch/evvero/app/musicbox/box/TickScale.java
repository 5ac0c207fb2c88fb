package ch.evvero.app.musicbox.box;

import java.util.ArrayList;
import java.util.List;

public class TickScale {
  /**
   * Positions are stored in ticks of QUANT per quarter, no matter what ticksPerQuarter the
   * constructor receives.
   */
  public final static int QUANT = 8; // ticks per quarter

  private double quarterLen;
  private long quarterFrom;
  private long quarterTo;
  private int ticksPerQuarter;
  private int bpm;

  public TickScale (long quarterFrom, double tickWidth, int ticksPerQuarter, int bpm) {
    this.quarterFrom = quarterFrom * QUANT;
    // The pixel length of one quarter, scaled by tempo. Example: tickWidth 2 at 120 bpm gives
    // 4*2*120/120 = 8.
    this.quarterLen = getQuarterLen (bpm, tickWidth);
    this.ticksPerQuarter = ticksPerQuarter;
    this.bpm = bpm;
  }

  // Berechne ticks aus gegebener x-Position
  // entfernt die ungenauigkeit (wegen sehr klein skalierung)
  public long tickFromX (double x) {
    // Snaps x to the grid of ticksPerQuarter steps and converts the result to QUANT ticks.
    // Example: quarter 8 px, ticksPerQuarter 4, x=5 gives 2.5, rounded to 3 steps, 0.75 quarter, 6
    // ticks.
    double res1 = x / this.quarterLen * ticksPerQuarter;
    double res2 = Math.round (res1) * this.quarterLen / ticksPerQuarter;
    double res3 = res2 / this.quarterLen;
    double res = res3 * QUANT;
    // The cast truncates toward zero; the result is offset by the first tick of the strip.
    return (long) res + quarterFrom;
  }

  // berechne x-Position aus gegebenen ticks
  public double xFromTick (long tick) {
    return this.quarterLen * (tick - quarterFrom) / QUANT;
  }

  public double tickXFromX (double x) {
    long tick = tickFromX (x);
    return xFromTick (tick);
  }

  // Anzahl Quarter fuer sheetTo vorgeben
  public void setQuarterTo (long quarterTo) {
    // Takes a quarter number and stores it as ticks.
    this.quarterTo = quarterTo * QUANT;
  }

  public long quarterFromX (double x) {
    long tick = tickFromX (x);
    return tick / QUANT;
  }

  // Liste aller Quarters sortiert nach Position X
  public List<Quarter> getQuarters () {
    List<Quarter> list = new ArrayList<> ();
    long quarterStart = quarterFrom / QUANT;
    long quarterEnd = quarterTo / QUANT;
    // Both ends are included, so the list holds quarterEnd-quarterStart+1 entries.
    for (long q = quarterStart; q <= quarterEnd; q++) {
      long tick = q * QUANT;
      list.add (new Quarter (q, this.xFromTick (tick)));
    }

    return list;
  }

  public static double getQuarterLen (int bpm, double tickLen) {
    return 4 * tickLen * 120.0 / bpm; // TICK wird auf Viertelnoten aufgeloest
  }

  public double getQuarterLen () {
    return quarterLen;
  }

  public static long ticksInQuarter (long quarter) {
    return quarter * QUANT;
  }

  public int getBpm () {
    return bpm;
  }

  public int getQuartersForWidth (double paperWidth) {
    return (int) Math.floor (paperWidth / quarterLen);
  }
}
