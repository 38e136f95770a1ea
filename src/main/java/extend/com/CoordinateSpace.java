package extend.com;

/**
 * A pad coordinate space; PAD only declares fields of this type.
 */
public class CoordinateSpace {
}
