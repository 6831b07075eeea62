package com.lorvaria.wifi.root;

/**
 * 一条shell命令及其执行结果
 */
public class Command {

    private final String mCommand;
    /**
     * Stays -1 with null output until a run sets the result. A run that throws also leaves -1 and
     * null.
     */
    private int mExitCode = -1;
    private String mOutput;

    public Command(String command) {
        mCommand = command;
    }

    public String getCommand() {
        return mCommand;
    }

    public int getExitCode() {
        return mExitCode;
    }

    public String getOutput() {
        return mOutput;
    }

    void setResult(int exitCode, String output) {
        mExitCode = exitCode;
        mOutput = output;
    }
}
