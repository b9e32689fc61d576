/*
 * Two string switches read by number: flag 0 checks primary and flag 1 checks secondary. Each
 * switch is on only when it equals "1", and any other flag number gives false.
 */
package com.test.sd.files;

/**
 * 开关标志
 */
public class SwitchFlags
{
    public String primary;
    public String secondary;

    public boolean isFlagEnabled(int flag)
    {
        boolean result;

        if (flag == 0)
        {
            result = "1".equals(primary);
        }
        else if (flag == 1)
        {
            result = "1".equals(secondary);
        }
        else
        {
            result = false;
        }

        return result;
    }
}
