package concurrent.tasks;

public final class ResultListener implements OutcomeDispatcher.Receiver {

    // The target is not kept; the outcome is forwarded without one.
    public ResultListener(OutcomeDispatcher.Target target) {
    }

    /**
     * Forwards every outcome to the relay with a null target.
     */
    @Override // concurrent.tasks.OutcomeDispatcher.Receiver
    public final void receive(Outcome outcome) {
        OutcomeDispatcher.Relay.forward(null, outcome);
    }
}
