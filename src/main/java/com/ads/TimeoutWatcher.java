package com.ads;

/**
 * Thread monitoring the elapsed time of a {@link ShellJob} and aborting the
 * job when it has not finished in time.
 */
class TimeoutWatcher extends Thread {
    final ShellJob owner;

    TimeoutWatcher(ShellJob owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each round waits up to timeoutMs. A notify or interrupt just rechecks finished, so abort
        // runs only if the job is still unfinished after the wait.
        while (!owner.finished) {
            synchronized (owner) {
                try {
                    owner.wait(owner.timeoutMs);
                } catch (InterruptedException err) {
                /* Empty */
                }
            }
            if( !owner.finished ) {
                RootHelper.log("Timeout Exception has occurred.");
                owner.abort("Timeout Exception");
            }
        }
    }
}
