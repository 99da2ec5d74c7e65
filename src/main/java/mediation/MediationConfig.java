package mediation;

/** One mediation network entry of an ad request. */
public class MediationConfig {
}
