package config;

import java.math.BigInteger;

public final class ConfigMemorySize {

   private BigInteger size;

    public ConfigMemorySize(BigInteger size) {
        this.size = size;
    }

    /**
     * Gets the memory-size as a number of bytes. If the number of bytes is
     * greater than {@link java.lang.Long#MAX_VALUE},
     * or less than {@link java.lang.Long#MIN_VALUE}, throws
     * {@link java.lang.IllegalArgumentException}.
     *
     *
     * @throws IllegalArgumentException
     *             if too large or small
     * @return number of bytes in the memory-size
     */
    public long getSize() {
        if (size.bitLength() >= 64)
            throw new IllegalArgumentException(
                    "size-in-bytes value is out of range for a 64-bit long: '"
                            + size + "'");
        return size.longValue();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ConfigMemorySize) {
            return ((ConfigMemorySize) other).size.equals(this.size);
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return size.hashCode();
    }


    @Override
    public String toString() {
        return "ConfigMemorySize(" + size + ")";
    }
}
