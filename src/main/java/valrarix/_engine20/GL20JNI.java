package valrarix._engine20;

/**
 * RenderState's branch for SDK < 9. The manifest's minSdkVersion is 9, so it never runs.
 */
final class GL20JNI extends AndroidGlApi
{
}
