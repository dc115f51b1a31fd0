/*
 * Mutable reply holder; `exception` is set when parsing or the native call failed.
 */
package ai.advance.pqlib.entity;

/**
 * 校验结果
 */
public final class CheckResult
{
    public boolean success;//是否扫描成功
    public String code;
    public String extra;
    public String message;
    public String data;
    public Exception exception;
}
