package com.lorvaria.wifi.root;

import com.lorvaria.wifi.base.model.BaseHandlerCallBackModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * root权限管理：在手机的su路径中找到su并确认能取得uid 0后，命令通过su执行
 */
public class RootManager extends BaseHandlerCallBackModel {

    /**
     * Checked in this order. The first path that exists is used.
     */
    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su"};
    private static RootManager sSelf;
    private String mSuPath;
    private boolean mHasRoot;

    public static synchronized RootManager getInstance() {
        if (sSelf == null) {
            sSelf = new RootManager();
        }
        return sSelf;
    }

    public boolean hasRootPermission() {
        return mHasRoot;
    }

    /**
     * 请求root权限（su会弹出授权框），返回前结果已写入hasRootPermission
     */
    public synchronized void getRootPermissionSync() {
        // A granted root is cached. A failed attempt is not, so a later call probes again and su
        // may prompt again.
        if (mHasRoot) {
            return;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                mSuPath = path;
                break;
            }
        }
        // With no su found, hasRootPermission stays false.
        if (mSuPath == null) {
            return;
        }
        Command id = new Command("id");
        run(id, mSuPath);
        // Root counts only when id exited 0 and its output shows uid=0.
        mHasRoot = id.getExitCode() == 0 && id.getOutput() != null && id.getOutput().contains("uid=0");
    }

    /**
     * 执行命令并等待结束；root为true时通过su执行（无root权限时不执行）
     */
    public void executeCommandSync(Command command, boolean root) {
        if (root && !mHasRoot) {
            return;
        }
        // Commands without root run through plain sh.
        run(command, root ? mSuPath : "sh");
    }

    private void run(Command command, String shell) {
        Process process = null;
        try {
            // stderr is merged into stdout, so getOutput holds both streams together.
            process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            // The trailing exit makes the shell end after this one command. That ends the read
            // loop below and lets waitFor return.
            os.write((command.getCommand() + "\nexit\n").getBytes());
            os.flush();
            os.close();
            InputStream is = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // All output is read before waitFor, so the child cannot stall on a full pipe.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            command.setResult(process.waitFor(), out.toString());
        } catch (Exception e) {
            // Any failure gives -1 with null output, the same as a command never run.
            command.setResult(-1, null);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
