package pjc.exif;

/** Represents an EXIF Rational value - provides a convenience for returning a value and having it rendered appropriately. */
public class Rational extends Number
{
    private long num, den;

    /**
     * Creates a new rational value.
     *
     * @param num numerator
     * @param den denominator
     */
    public Rational(long num, long den)
    {
        this.num = num;
        this.den = den;
    }

    // delegating methods
    /** @see java.lang.Number#doubleValue() */
    public double doubleValue()
    {
        return num * 1.0 / den;
    }

    /** @see java.lang.Number#floatValue() */
    public float floatValue()
    {
        return num * 1.0f / den;
    }

    /** @see java.lang.Number#intValue() */
    public int intValue()
    {
        return (int)(num / den);
    }

    /** @see java.lang.Number#longValue() */
    public long longValue()
    {
        return num / den;
    }

    /** @return The value as a string. */
    public String toString()
    {
        if (den != 0 && num % den == 0)
        {
            return num / den + "";
        }
        return num + "/" + den;
    }
}
