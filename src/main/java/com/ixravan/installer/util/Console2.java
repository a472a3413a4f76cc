package com.ixravan.installer.util;

import static org.fusesource.jansi.Ansi.ansi;

import java.io.Console;
import java.util.Scanner;

import org.fusesource.jansi.Ansi.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Console helper that encapsulates colored output to the console.
 * In case of Linux, foreground color are brighter.
 */
public class Console2 {
	private static Logger log = LoggerFactory.getLogger(Console2.class);
	private static final Scanner input = new Scanner(System.in);
	
	/**
	 * Replaces the logger used by every caller, since the field is static and shared.
	 */
	public static void setLoggerClass(Class<?> clazz) {
		log = LoggerFactory.getLogger(clazz);
	}
	
	/**
	 * Returns defaultValue when the user just presses Enter or ends the input in the terminal.
	 * Without a console, as with redirected input, the line comes from standard input, whose end
	 * throws NoSuchElementException.
	 */
	public static String readLineOrDefault(String defaultValue) {
        Console console;
        
        console = System.console();
        final String line;
        line = console != null ? console.readLine() : input.nextLine();
        
        if (line == null || line.isEmpty())
            return defaultValue;
        else
            return line;
    }
	
	public static void print(final String message, final Color color) {
		printStyled(message, color);
	}
	
	public static void newLine() {
		System.out.println();
	}
	
	public static void println(final String message, final Color color) {
		printStyled(message, color);
		System.out.println();
	}
	
	/**
	 * The line goes to the console and to the log, but no newline is printed.
	 */
	public static void printAndLog(final String message, final Color color) {
		printStyled(message, color);
		log(message);
	}
	
	public static void printlnAndLog(final String message, final Color color) {
		printStyled(message, color);
		System.out.println();
		log(message);
	}
	
	public static void flush() {
		System.out.flush();
	}
	
	public static void resetColor() {
		System.out.print(ansi().reset());
	}
	
	/**
	 * Every styled print ends with reset, so the colour and bold do not leak into later output.
	 */
	private static void printStyled(final String message, final Color color) {
		// On Linux the bright variant of the colour is used.
		if (SystemUtils.isLinux())
			System.out.print(ansi().bold().fgBright(color).a(message).reset());
		else
			System.out.print(ansi().bold().fg(color).a(message).reset());
	}
	
	/**
	 * Drops a leading "- " bullet so log entries hold only the text, e.g. "- Done" becomes "Done".
	 */
	private static void log(String message) {
		if (message.startsWith("- ")) {
			message = message.substring(2);
		}
		
		log.info(message);
	}
}
