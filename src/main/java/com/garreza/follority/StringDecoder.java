/*
 * Turns a string of fixed-width base-36 or base-34 groups into bytes and then into text, and three
 * parameterless methods apply it to fixed inputs. Each four-character group yields one byte. The
 * two int arguments choose the radix and whether the high and low parts are subtracted or added.
 * Nothing is cached, so every call decodes again.
 */
package com.garreza.follority;

public class StringDecoder {

	/**
	 * The input length must be a multiple of four, or the last substring throws. The buffer has
	 * length/2 slots, but only length/4 are filled, which is why just index bytes are returned.
	 */
	public static String decode(String str, int bouh, int bah) {
		byte[] newbyte = new byte[str.length()/2];
		int index = 0;
		for (int i=0; i<str.length(); i+=4) {
			String code = str.substring(i , i+4);
			int num = 0;
			// When bah is divisible by 3 the radix is 36, otherwise 34. A character that is
			// invalid in the chosen radix throws NumberFormatException.
			if (bah % 3 == 0)
				num =  Integer.parseInt(code,36);
			else
				num =  Integer.parseInt(code,34);
			// Splits the group value into its high and low base-256 parts.
			int a = num / 256;
			int b = num % 256;
			byte c;
			// bouh % 7 can be negative in Java, since -3 % 7 is -3, so bah must equal that signed
			// remainder to take the subtract branch.
			if (bah - bouh%7 == 0)
				c = (byte) ((a - b - 254) / 2);
			else
				c = (byte) ((a + b - 254) / 2);
			newbyte[index] = c;
			index += 1;
		}

		// Uses the platform default charset, so bytes outside ASCII depend on it.
		return new String(newbyte, 0, index);		
	}
	
	public static String decodeFirst() {
		return decode("1lj11w8p19q51nkt1pbm1im01mev1ju21s3m1orf1uh41nc61wn31ndk1ugm1opv1s3g1jro1mbr1ime1pcc1nj519q91w911lmp", 8, 36);
	}
	
	public static String decodeSecond() {
		return decode("1q5o1kza1bio1j8t1js61ktv1klo1twf1rx91nlp1zen1tba1meb1hnh1md11it11sor1wge1i6m1x151lxn1irt1vg71bio1oqn1oqn1bhq1vgn1iut1m0j1x1h1i9c1wfk1soz1itl1mdl1hlt1mcb1t941zen1ni91rvl1tun1kky1kqz1jtk1j691bhq1kzs1q36", -3, 39);
	}
	
	public static String decodeThird() {
		return decode("1hfu1gg71jlj1f281h1g1okg1phl1evt1h121u9p1s401zli1ndu1ne01tae1nc01egh1nsu1jd21mxk1cb01g2h1pht1jsg1pai1h101lkp1gfv1nir1keb1jdi1j6x1k701r9s1pp41i7k1mqj1pjp1evn1pam1bpr1ifh1dvw1l5r1k1h1nds1lfg1nj51o721pqu1ewb1dv21pxx1cpa1q5a1th31shu1nbw1sa51kky1nkr1cvj1nsc1lz11i0x1j7z1uh21irv1d421l691xm41j7h1pqk1l531kdr1hmp1kz61thz1bwu1n4n1n5r1sop1f281ncu1ua11toa1o4m1qot1ua31s4o1tvn1l6d1v251o4819xg1j0u1jlf1qd11o6m1f1m1ns41dga1p431h871kfz1dp31x0z1lbu1qon1rxl1iz21kza1fu21ksb1hlt206z1oyu1poo1q5i1evt1rip1pjd1o6k1qop1dwc1pjn1kqp1vnq1imo1tut1lqk1r4v1ylz1dat1wmt1h9z1x0t1iz21th51m821f8r1fvg1qvq1wmv1dnn1fhc1h9f1r351xmi1y8d1hdy1l891e921mjc1pas1fa51mzi1l831f2s1r4r1qp31c411fgy1p5h185l1mki1je21g0l1mxm1ffw1zzy1g2t1w9b1o721rbw1vu91od51f9t1w8j1cwn1fuq1mbr18qa1g8q1jdi1tpc1coi1l1e1n0a1hmh1ta61n7d1qq31sgk1pwz1je81jf21pxn1siy1qpf1n451ta81hmt1mx01kxo1cp81tni1jfs1g9018r01mev1fuk1cvb1w971f8t1obp1vv11raa1o3k1w8f1g0p20001fgy1mzo1g2x1jf81mkc18511p491ffw1c311qqf1r371f1m1l571mxs1f8h1pd61mli1eag1l511hh41y7l1xms1r4t1h7f1ffi1dp71wnb1qy01ftu1f9v1m4c1thh1j1s1x1t1h6v1wnd1d9l1ymf1r331lte1tw91ilq1vnc1ku51pij1duq1qqt1o421pit1rhp1eud1q3c1prq1owo20771hnh1ksj1fv81kzs1j1s1rv91qqv1lfo1x1n1dnr1kcf1h8n1p5n1dic1nq21f2s1o401qa11jm31j0019x61o6e1v291l6x1tvf1s2e1u9f1qqp1o601tok1u9h1ncw1f261sp11n5r1n6v1bw01tgn1kzw1hml1ken1l871ppu1j7l1xn61l711d241iur1ugo1j731i0t1lz51npu1cwf1nj71klo1sb51ndu1sho1thj1q3k1cog1pwp1dw01etv1ppk1o3k1nkt1lc21nby1jyh1l7j1dv61iep1bov1pdc1euj1pih1msj1i8e1pra1rce1k761j851jfs1ke31nl71gg31ll11h1m1pdg1jta1pkd1g111caa1mzq1jg81npc1eh91ndq1ta01nbq1nbw1zm01s321u9t1h1k1eud1pkl1oim1h161f261jlz1gfr1hf8", 4, 375);
	}
}
