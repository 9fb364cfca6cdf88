package ai.valtabex.steertts.demo;

import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * One Function class serves thirty matcher callbacks in Spoken. The int given at construction
 * fixes which one apply() runs for the life of the instance.
 */
public final /* synthetic */ class Spoken$$ExternalSyntheticLambda2 implements Function {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ Spoken$$ExternalSyntheticLambda2(int i) {
        this.$r8$classId = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Ids 0 to 28 each pick one callback. Any other value, negative or past 28, takes the
        // default branch, so an unlisted id still runs a callback rather than failing.
        int id = this.$r8$classId;
        // Every branch expects a Matcher, so the cast is done once before dispatch. A non-Matcher
        // argument throws ClassCastException here, whatever the id.
        Matcher matcher = (Matcher) obj;
        switch (id) {
            case 0:
                return Spoken.$r8$lambda$DOPWQCV7i2ExYzYN4I9z_l2hptM(matcher);
            case 1:
                return Spoken.$r8$lambda$jNgvVIDmIDUS_lYFS4uIo8QYyAY(matcher);
            case 2:
                return Spoken.$r8$lambda$h6nA3nEINbXYN_6EtGI_p1lX9nw(matcher);
            case 3:
                return Spoken.$r8$lambda$OIt__w94dpcg0VtqXREm73jRmhc(matcher);
            case 4:
                return Spoken.$r8$lambda$GMnGCjpuSEDsqfPcBKBOuuquTOU(matcher);
            case 5:
                return Spoken.$r8$lambda$iplZpUir2UWpy2FFG5WggyvCaso(matcher);
            case 6:
                return Spoken.$r8$lambda$_4zng808u9j6DYwuyOKIiV38URs(matcher);
            case 7:
                return Spoken.$r8$lambda$DugXN0xlYm2yEFUXpWq2ecDPIrM(matcher);
            case 8:
                return Spoken.$r8$lambda$2fIuwfGArSquqXoKJ8anNvwp8rY(matcher);
            case 9:
                return Spoken.$r8$lambda$qUwJKwQStMsIq_XoYxKLEsu7Q20(matcher);
            case 10:
                return Spoken.$r8$lambda$BdqsOgZJZPlom_T61m_Dm3QBjHw(matcher);
            case 11:
                return Spoken.$r8$lambda$OANoW_sdOlpdOpB0Ql_nV6mFiYg(matcher);
            case 12:
                return Spoken.$r8$lambda$3_4H_tKejpZYRwxAq9BQ_dFg46k(matcher);
            case 13:
                return Spoken.$r8$lambda$SrAHqqt5V1_XOgbrLlUXi7yoAtQ(matcher);
            case 14:
                return Spoken.$r8$lambda$G1X4MoCN6C_EmiqwASM7dezJtxc(matcher);
            case 15:
                return Spoken.$r8$lambda$bJFrbM_6fKh3e5ihotaSYsbROxk(matcher);
            case 16:
                return Spoken.$r8$lambda$XdClURncO77B1bOqGCPzgJCNhz4(matcher);
            case 17:
                return Spoken.$r8$lambda$ba4KZz3Sr_AOHLlC77zOj6k_1_E(matcher);
            case 18:
                return Spoken.$r8$lambda$bAMswHtGsokD6g1MdbhzmuaU3hE(matcher);
            case 19:
                return Spoken.$r8$lambda$X1ALVFD9Myt8qmnB50ln5UwDWD0(matcher);
            case 20:
                return Spoken.$r8$lambda$ffEEPzbPAhGjgLjvpBE8hFI3cHU(matcher);
            case 21:
                return Spoken.$r8$lambda$OMMwkfQhx9Qtuk23wsNbTqwzwxs(matcher);
            case 22:
                return Spoken.$r8$lambda$QXRbhDY_UtIc89dx6JlALO9eUD4(matcher);
            case 23:
                return Spoken.$r8$lambda$AjPNcbFAHa6QgnDL_5NuSQk638g(matcher);
            case 24:
                return Spoken.$r8$lambda$o_GxOJKP6QfrZgzSrJjRXc_gFO8(matcher);
            case 25:
                return Spoken.$r8$lambda$hVb4xOuoTVaRY7rEbK2BiCGaHBE(matcher);
            case 26:
                return Spoken.$r8$lambda$wiRpkIMtfmfusUhE1VclSOXQuFk(matcher);
            case 27:
                return Spoken.$r8$lambda$dmKEeMlU8KKjREaeM56H2RxQ4Cw(matcher);
            case 28:
                return Spoken.$r8$lambda$R4gyt8tR4_Ag1hZPwumWutv6ayU(matcher);
            // Id 29 and every id not listed above end up here.
            default:
                return Spoken.$r8$lambda$4ewsT4lHKsW_0ELzfikc8cxUa3s(matcher);
        }
    }
}
