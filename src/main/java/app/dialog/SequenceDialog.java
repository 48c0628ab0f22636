package app.dialog;

/**
 * A dialog walked through step by step. Its listener decides whether a step may start or end and
 * hears when the dialog moves on to another step.
 */
public class SequenceDialog {

    /**
     * One step of the sequence, at its position.
     */
    public static class Step {
        private final int position;

        public Step(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface StepListener {
        boolean canStart(Step step);

        boolean canEnd(Step step);

        void onItemMoved(Step step);
    }
}
