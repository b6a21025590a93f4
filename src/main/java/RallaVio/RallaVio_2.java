package RallaVio;

/**
 * The type of FirstPluFrame's rallaVio field, which is declared and never used.
 */
public class RallaVio_2 {
}
