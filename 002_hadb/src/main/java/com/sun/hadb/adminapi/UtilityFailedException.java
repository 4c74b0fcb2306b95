package com.sun.hadb.adminapi;

/**
 * This exception indicates that a utility failed to execute on a remote host.
 * It provides a command and its output as diagnostics.
 */
public class UtilityFailedException extends InternalExecutionException {
    /**
     * Serialized instances stay readable only while this value and the field layout stay
     * compatible.
     */
    static final long serialVersionUID = 505188072151034211L;

    /**
     * A command that has failed on a remote host.
     * @serial
     */
    private final String cmd;

    /**
     * Output or diagnostics from a failed command.
     * @serial
     */
    private final String output;


    /**
     * Constructs an UtilityFailedException with specified
     * command, output and host name.
     * @param cmd Command that has failed on a remote host.
     * @param output Output or diagnostics from a failed command.
     * @param hostName A host where a command failed.
     */
    public UtilityFailedException(
        final String cmd,
        final String output,
        final String hostName
    ) {
        // Code 46. cmd "ls", host "h1" and output "x" give "Command ls executed on host h1 failed:
        // x". An empty cmd, as queryException may pass, leaves a double space, and null parts
        // print as "null".
        super(UTILITY_FAILED, "Command "+cmd+" executed on host "+hostName+
                                              " failed: "+output, hostName);
        this.cmd = cmd;
        this.output = output;
    }

    /**
     * Constructs an UtilityFailedException with specified
     * command, output and host name.
     * @param cmd Command that has failed on a remote host.
     * @param output Output or diagnostics from a failed command.
     * @param hostName A host where a command failed.
     * @param cause The cause (which is saved for later retrieval) of this exception.
     */
    public UtilityFailedException(
        final String cmd,
        final String output,
        final String hostName,
        final Throwable cause
    ) {
        // Same message as the three-argument form, with the cause kept for getCause.
        super(UTILITY_FAILED, "Command "+cmd+" executed on host "+hostName+
                                              " failed: "+output, hostName, cause);
        this.cmd = cmd;
        this.output = output;
    }

    /**
     * @return A command that has failed on a remote host.
     */
    public String getCommand() {
        return cmd;
    }

    /**
     * @return Output or diagnostics from a failed command.
     */
    public String getOutput() {
        return output;
    }
}
