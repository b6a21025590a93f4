package com.mathworks.toolbox.javabuilder.internal;

/**
 * The MWMCRVersion class defines the version for
 * the current release.
 * 
 */
class MWMCRVersion
{
    /**
     * Get the expected MCR version numbers (major, minor, micro)
     * @return int[], first entry = major, second entry = minor, third entry = micro
     */
    public static int[] getMCRVersionNums()
    {
        // First entry is the MCR major version, the 7 in 7.10
        // Second entry is the MCR minor version, the 10 in 7.10
        // Third entry is the MCR micro version
        return new int[] {9, 1, 0};
    }
}
