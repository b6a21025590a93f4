package tordeTec;

/**
 * The type of FirstPluFrame's tordeTec field; the filter itself is called through
 * SelviVio.JalviNoLyh.
 */
public class TordeTec {
}
