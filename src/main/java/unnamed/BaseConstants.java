package unnamed;

/** The base of VersionInfo; nothing reads constants through it. */
public class BaseConstants {
}
