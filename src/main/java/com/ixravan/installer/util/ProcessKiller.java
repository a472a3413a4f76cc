/*
 * TimerTask scheduled by CommandExecutor.runProcess: when the timeout fires it destroys the
 * process, which lets waitFor there return, and logs the command; timer.cancel after a normal exit
 * keeps it from running.
 */
package com.ixravan.installer.util;

import java.util.Arrays;
import java.util.TimerTask;

final class ProcessKiller extends TimerTask {
    
    private Process process;
    private String[] command;
    
    ProcessKiller(final Process process, final String[] command) {
        this.process = process;
        this.command = command;
    }
    
    @Override
    public final void run() {
        process.destroy();
        CommandExecutor.log.warn("Process killed due to timeout.");
        CommandExecutor.log.warn("CommandLine: {}", Arrays.toString(command));
    }
}
