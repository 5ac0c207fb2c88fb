/*
 * Holds one quarter mark: its running number and the x position of its line.
 */
package ch.evvero.app.musicbox.box;

public class Quarter {
private double xPos;
private long num;
public Quarter (long num, double xPos) {
  this.num = num;
  this.xPos = xPos;
}

public double getxPos () {
  return xPos;
}
public long getNum () {
  return num;
}

}
