package app.audio.model;

/**
 * One slot of the sign-in track: state 1 is signed in, -1 not yet; value is the slot's points.
 */
public class StepItem {
  public int state;
  public int value;

  public StepItem(int state, int value) {
    this.state = state;
    this.value = value;
  }

  public int getState() {
    return this.state;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * state is the only mutable field; value has no setter.
   */
  public void setState(int state) {
    this.state = state;
  }
}
