package e.a;

/**
 * Makes the SDK's loggers, tagged with the class's simple name.
 */
public class c_2 {

    public static b_2 a(Class<?> clazz) {
        return new b_2(clazz.getSimpleName());
    }
}
