package internal;

/** What a Provider hands out. */
public interface ProvidedComponent {
}
