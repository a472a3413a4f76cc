package com.ixravan.installer.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.fusesource.jansi.Ansi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixravan.installer.bean.ProcessResult;

public class CommandExecutor {
    static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);
    
	/**
	 * Failures are logged and thrown, so callers stop when a command fails.
	 */
	public static void execute(final String... commandLine) throws IOException {
		executeAndPrint(null, new HashMap<>(), commandLine);
	}
	
	public static void executeInDirectory(final File workingDirectory, final String... commandLine) throws IOException {
		executeAndPrint(workingDirectory, new HashMap<>(), commandLine);
	}
	
	/**
	 * Uses a 60-minute timeout. On non-Windows systems the child writes straight to the console,
	 * so captured stdout is empty and nothing is printed twice.
	 */
	private static void executeAndPrint(final File workingDirectory, final Map<String, String> environment, final String... commandLine) throws IOException {
		try {
			log.info("Execute: {}", Arrays.toString(commandLine));
			
			final ProcessResult result;
			
			result = runProcess(commandLine, environment, workingDirectory, !SystemUtils.isWindows() ,TimeUnit.MINUTES.toMillis(60));
			
			// A non-zero exit is turned into an exception carrying stderr, then caught, logged and
			// thrown again below.
			if (result.getExitValue() != 0)
				throw new IOException(result.getStderr());

			if (result.getStdout() != null && !result.getStdout().isEmpty())
			    for (final String line : result.getStdout().split("\\r?\\n"))  /* Split as in Windows also /r is present */
			        Console2.printlnAndLog(line, Ansi.Color.GREEN);
		} catch (final Exception e) {
			log.error("Error executing '{}': {}", Arrays.toString(commandLine), e.getMessage());
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			throw new IOException("Error executing " + Arrays.toString(commandLine), e);
		}
	}
	
	/**
	 * Run a process and capture output in a result object
	 *
	 * @param commandLine   Command and its arguments
	 * @param environment   Environment variables to add before executing command.
	 * @return Process output result
	 * @throws IOException  Generic IO error launching process
	 * @throws InterruptedException Process failed calling waitFor()
	 */
	public static ProcessResult runCommand(final String[] commandLine, final Map<String, String> environment)
	        throws IOException, InterruptedException {
	    // Uses a 5-minute timeout and the JVM's working directory, with output captured rather
	    // than inherited.
	    return runProcess(commandLine, environment, null, false, TimeUnit.MINUTES.toMillis(5));
	}

	/**
	 * Run a process and capture output in a result object.
	 * 
	 * @param programArgs Command and its arguments
	 * @param inheritIo Whether the process writes straight to the console instead of being captured
	 * @return Process output result
	 * @throws IOException  Generic IO error launching process
	 * @throws InterruptedException Process failed calling waitFor()
	 */
	public static ProcessResult runCommandWithIo(final String[] programArgs, final boolean inheritIo)
	        throws IOException, InterruptedException {
	    return runProcess(programArgs, new HashMap<>(), null, inheritIo, TimeUnit.MINUTES.toMillis(5));
	}

	private static ProcessResult runProcess(final String[] commandLine, final Map<String, String> environment, final File workingDirectory, final boolean inheritIo, final long timeoutMillis)
			throws IOException, InterruptedException {
		final ProcessResult processResult;
		final ProcessBuilder processBuilder;
		final Process process;
		final Timer timer;
		
		processResult = new ProcessResult();
		processBuilder = new ProcessBuilder(commandLine);
		
		// Environment entries are added on top of the inherited environment. A null directory
		// means the JVM's working directory.
		if (inheritIo)
			processBuilder.inheritIO().directory(workingDirectory).environment().putAll(environment);
		else
			processBuilder.directory(workingDirectory).environment().putAll(environment);
		
		process = processBuilder.start();
		
		// The timer thread is not a daemon, so it must be cancelled below or it can keep the JVM
		// alive until the timeout fires.
		timer = new Timer("Process Execution Timeout");

		/* Kill the process if it doesn't exit in the time */
		timer.schedule(new ProcessKiller(process, commandLine), timeoutMillis);

		// Stderr is read on its own thread, so a child that fills the stderr pipe does not block
		// while stdout is read.
		final Thread stderrReader = new Thread(() -> {
			try {
				processResult.setStderr(IOUtils.toString(process.getErrorStream()));
			} catch (final IOException e) {
				log.error(e.getMessage(), e);
			}
		});
		stderrReader.start();

		try {
			// The output is read to end of stream before waitFor, so the child's output is fully
			// consumed when it exits.
			processResult.setStdout(IOUtils.toString(process.getInputStream()));
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
		}
		stderrReader.join();

		/* wait until the process completes or the timer cancels the process */
		process.waitFor();
		/* kill the timer thread */
		timer.cancel();
		/* Get the exit value (0 == success) */
		processResult.setExitValue(process.exitValue());
		
		if (processResult.getExitValue() != 0) {
			log.error("Abnormal program termination: {}", processResult.getExitValue());
			log.error("CommandLine: {}", Arrays.toString(commandLine));
			log.error("STDERR: {}", processResult.getStderr());
			log.error("STDOUT: {}", processResult.getStdout());
		}

		process.destroy();
		return processResult;
	}
}
