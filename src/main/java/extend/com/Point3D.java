package extend.com;

/**
 * A sensor reading in three axes; PAD only declares fields of this type.
 */
public class Point3D {
}
