package concurrent.tasks;

public final class ResultListener implements OutcomeDispatcher.Receiver {

    private final OutcomeDispatcher.Target target;

    public ResultListener(OutcomeDispatcher.Target target) {
        this.target = target;
    }

    /**
     * Forwards every outcome to the relay with the target.
     */
    @Override // concurrent.tasks.OutcomeDispatcher.Receiver
    public final void receive(Outcome outcome) {
        OutcomeDispatcher.Relay.forward(this.target, outcome);
    }
}
