/*
 * Runnable that terminates the whole process with exit status zero.
 */
package com.zenbevio.vz;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}
