package internal;

public interface Registry {
}
