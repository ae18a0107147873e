// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.operation;

/**
 * Runs a chain of steps as one operation. It holds one slave at a time:
 * <ul>
 * <li>setSlave ends the previous slave (without ending the composite) and holds the new one;</li>
 * <li>when the current slave ends, the composite ends too, so a step that wants the chain to go on
 * sets the next slave before it ends (for example from its result callback);</li>
 * <li>terminating the composite terminates the current slave;</li>
 * <li>a slave set on an ended composite is terminated at once.</li>
 * </ul>
 */
public class CompositeOperation extends SimpleOperation {

    private Operation _slave;
    private Runnable _slaveEndedTask;

    public void setSlave(final Operation slave) {
        if (slave != null && slave == _slave)
            return;

        releaseSlave();

        if (slave == null)
            return;

        if (isEnded()) {
            slave.terminate();
            return;
        }

        if (slave.isEnded()) {
            // An already finished step leaves nothing to wait for.
            terminate();
            return;
        }

        _slave = slave;
        _slaveEndedTask = new Runnable() {
            @Override
            public void run() {
                // Only the current slave may end the composite.
                if (_slave == slave)
                    terminate();
            }
        };
        slave.endedEvent().subscribe(_slaveEndedTask);
    }

    @Override
    public void terminate() {
        if (isEnded())
            return;
        releaseSlave();
        super.terminate();
    }

    /** Forgets the current slave and terminates it, so its end no longer ends the composite. */
    private void releaseSlave() {
        Operation slave = _slave;
        if (slave == null)
            return;
        slave.endedEvent().unSubscribe(_slaveEndedTask);
        _slave = null;
        _slaveEndedTask = null;
        slave.terminate();
    }
}
