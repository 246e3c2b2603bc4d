/*
 * Builds a fixed encoder-decoder convolution graph that takes a four-channel 256 by 144 input and
 * produces a four-channel map of the same size, handed to the output op with the mask tensor as
 * its target. The constructor first carves every activation tensor out of one shared buffer, then
 * builds operations in data-flow order. Four stages of two 3x3 convolutions and a 2x2 max pool
 * shrink the map to 9 by 16, two convolutions run at that size, and four upsample stages double it
 * back. At three resolutions the decoder concatenates skip features without a copy: encoder and
 * decoder outputs are written into the two channel halves of one parent tensor. Convolution
 * parameters are addressed by offset and count into a separate flat range, laid out weights then
 * bias, layer after layer.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import tensor.Tensor;

import layers.ConvolutionBuilder;
import layers.InputBuilder;
import layers.MaxPoolBuilder;
import layers.OutputBuilder;
import layers.TensorBuilder;
import layers.UpsampleBuilder;

/**
 * Keeps the class and its members from being removed or renamed by R8/ProGuard code shrinking.
 */
@Keep
public class NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091 extends BaseNetwork {

    /**
     * After passing path to BaseNetwork, declares every tensor first and then builds operations so
     * that each op is built after the ops that write its input tensor.
     */
    public NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091(String path) {
        super(path);

        // One buffer backs every tensor below; each one takes a slice of it at the given offset.
        TensorBuilder weightsBuilder = nn.tensor();

        // Same units as the slice lengths below: the last slice, t33, ends at 3649536 + 147456 =
        // 3796992, so every slice fits inside this size.
        weightsBuilder.setSize(3944448);
        Tensor weights = weightsBuilder.build();

        TensorBuilder tensorBuilder1 = nn.tensor();
        // Shape reads as (batch, channels, height, width): 4 * 144 * 256 = 147456, exactly the
        // slice length given to setStorage; every slice below follows the same product rule.
        tensorBuilder1.setShape(1, 4, 144, 256);
        // Offsets are absolute positions in the shared buffer. Apart from parent/child views, no
        // two slices overlap, so encoder outputs such as t20, t25 and t30 stay intact until the
        // decoder reads them much later.
        tensorBuilder1.setStorage(weights, 0, 147456);
        Tensor input_1 = tensorBuilder1.build();

        TensorBuilder tensorBuilder2 = nn.tensor();
        tensorBuilder2.setShape(1, 1, 144, 256);
        tensorBuilder2.setStorage(weights, 147456, 36864);
        // 1 * 144 * 256 = 36864. This slice is registered both as the input op's mask and as the
        // output op's target, so both ops use the same memory.
        Tensor mask = tensorBuilder2.build();

        TensorBuilder tensorBuilder3 = nn.tensor();
        tensorBuilder3.setShape(1, 8, 144, 256);
        tensorBuilder3.setStorage(weights, 184320, 294912);
        Tensor t4 = tensorBuilder3.build();

        TensorBuilder tensorBuilder4 = nn.tensor();
        tensorBuilder4.setShape(1, 8, 72, 128);
        // Half resolution after the first pool: 8 * 72 * 128 = 73728. Its offset 1069056 skips
        // past t29's 589824-element slice at 479232.
        tensorBuilder4.setStorage(weights, 1069056, 73728);
        Tensor t5 = tensorBuilder4.build();

        TensorBuilder tensorBuilder5 = nn.tensor();
        tensorBuilder5.setShape(1, 16, 72, 128);
        tensorBuilder5.setStorage(weights, 1142784, 147456);
        Tensor t6 = tensorBuilder5.build();

        TensorBuilder tensorBuilder6 = nn.tensor();
        tensorBuilder6.setShape(1, 16, 36, 64);
        tensorBuilder6.setStorage(weights, 1585152, 36864);
        Tensor t7 = tensorBuilder6.build();

        TensorBuilder tensorBuilder7 = nn.tensor();
        tensorBuilder7.setShape(1, 32, 36, 64);
        tensorBuilder7.setStorage(weights, 1622016, 73728);
        Tensor t8 = tensorBuilder7.build();

        TensorBuilder tensorBuilder8 = nn.tensor();
        tensorBuilder8.setShape(1, 32, 18, 32);
        tensorBuilder8.setStorage(weights, 1843200, 18432);
        Tensor t9 = tensorBuilder8.build();

        TensorBuilder tensorBuilder9 = nn.tensor();
        tensorBuilder9.setShape(1, 64, 18, 32);
        tensorBuilder9.setStorage(weights, 1861632, 36864);
        Tensor t10 = tensorBuilder9.build();

        TensorBuilder tensorBuilder10 = nn.tensor();
        tensorBuilder10.setShape(1, 64, 18, 32);
        tensorBuilder10.setStorage(weights, 1898496, 36864);
        Tensor t11 = tensorBuilder10.build();

        TensorBuilder tensorBuilder11 = nn.tensor();
        tensorBuilder11.setShape(1, 64, 9, 16);
        tensorBuilder11.setStorage(weights, 1935360, 9216);
        Tensor t12 = tensorBuilder11.build();

        TensorBuilder tensorBuilder12 = nn.tensor();
        tensorBuilder12.setShape(1, 96, 9, 16);
        tensorBuilder12.setStorage(weights, 1944576, 13824);
        Tensor t13 = tensorBuilder12.build();

        TensorBuilder tensorBuilder13 = nn.tensor();
        tensorBuilder13.setShape(1, 96, 9, 16);
        tensorBuilder13.setStorage(weights, 1958400, 13824);
        Tensor t14 = tensorBuilder13.build();

        TensorBuilder tensorBuilder14 = nn.tensor();
        tensorBuilder14.setShape(1, 96, 18, 32);
        tensorBuilder14.setStorage(weights, 1972224, 55296);
        Tensor t15 = tensorBuilder14.build();

        TensorBuilder tensorBuilder15 = nn.tensor();
        tensorBuilder15.setShape(1, 64, 18, 32);
        tensorBuilder15.setStorage(weights, 2027520, 36864);
        Tensor t16 = tensorBuilder15.build();

        TensorBuilder tensorBuilder16 = nn.tensor();
        tensorBuilder16.setShape(1, 64, 18, 32);
        tensorBuilder16.setStorage(weights, 2064384, 36864);
        Tensor t17 = tensorBuilder16.build();

        TensorBuilder tensorBuilder17 = nn.tensor();
        tensorBuilder17.setShape(1, 64, 36, 64);
        tensorBuilder17.setStorage(weights, 2101248, 147456);
        Tensor t18 = tensorBuilder17.build();

        TensorBuilder tensorBuilder18 = nn.tensor();
        tensorBuilder18.setShape(1, 64, 36, 64);
        // Concatenation buffer at 36x64 with 64 channels; its slice 1695744..1843200 lies between
        // t8 and t9 and is shared by the two child views declared next.
        tensorBuilder18.setStorage(weights, 1695744, 147456);
        Tensor t19 = tensorBuilder18.build();

        // t20 and t21 are the two channel halves of t19.
        TensorBuilder tensorBuilder19 = nn.tensor();
        tensorBuilder19.setShape(1, 32, 36, 64);
        tensorBuilder19.setStorage(weights, 1695744, 73728);
        // The channel-0 view starts at the same offset as its parent; op8 writes the encoder
        // features here.
        tensorBuilder19.setParent(t19, 0);
        Tensor t20 = tensorBuilder19.build();

        TensorBuilder tensorBuilder20 = nn.tensor();
        tensorBuilder20.setShape(1, 32, 36, 64);
        tensorBuilder20.setStorage(weights, 1769472, 73728);
        // The 32 passed to setParent matches where this half starts: 32 * 36 * 64 = 73728 elements
        // into t19, so 1695744 + 73728 = 1769472.
        tensorBuilder20.setParent(t19, 32);
        Tensor t21 = tensorBuilder20.build();

        TensorBuilder tensorBuilder21 = nn.tensor();
        tensorBuilder21.setShape(1, 32, 36, 64);
        tensorBuilder21.setStorage(weights, 2248704, 73728);
        Tensor t22 = tensorBuilder21.build();

        TensorBuilder tensorBuilder22 = nn.tensor();
        tensorBuilder22.setShape(1, 32, 72, 128);
        tensorBuilder22.setStorage(weights, 2322432, 294912);
        Tensor t23 = tensorBuilder22.build();

        TensorBuilder tensorBuilder23 = nn.tensor();
        tensorBuilder23.setShape(1, 32, 72, 128);
        // Concatenation buffer at 72x128 with 32 channels; its halves t25 (written by op5) and t26
        // (written by op22) start at 1290240 and 1290240 + 16 * 72 * 128 = 1437696.
        tensorBuilder23.setStorage(weights, 1290240, 294912);
        Tensor t24 = tensorBuilder23.build();

        TensorBuilder tensorBuilder24 = nn.tensor();
        tensorBuilder24.setShape(1, 16, 72, 128);
        tensorBuilder24.setStorage(weights, 1290240, 147456);
        tensorBuilder24.setParent(t24, 0);
        Tensor t25 = tensorBuilder24.build();

        TensorBuilder tensorBuilder25 = nn.tensor();
        tensorBuilder25.setShape(1, 16, 72, 128);
        tensorBuilder25.setStorage(weights, 1437696, 147456);
        tensorBuilder25.setParent(t24, 16);
        Tensor t26 = tensorBuilder25.build();

        TensorBuilder tensorBuilder26 = nn.tensor();
        tensorBuilder26.setShape(1, 16, 72, 128);
        tensorBuilder26.setStorage(weights, 2617344, 147456);
        Tensor t27 = tensorBuilder26.build();

        TensorBuilder tensorBuilder27 = nn.tensor();
        tensorBuilder27.setShape(1, 16, 144, 256);
        tensorBuilder27.setStorage(weights, 2764800, 589824);
        Tensor t28 = tensorBuilder27.build();

        TensorBuilder tensorBuilder28 = nn.tensor();
        tensorBuilder28.setShape(1, 16, 144, 256);
        // Full-resolution concatenation buffer of 16 channels, placed at 479232 right after t4
        // even though it is declared near the end. t30 takes channels 0..7 (from op2) and t31
        // channels 8..15 (from op25), 8 * 144 * 256 = 294912 elements each.
        tensorBuilder28.setStorage(weights, 479232, 589824);
        Tensor t29 = tensorBuilder28.build();

        TensorBuilder tensorBuilder29 = nn.tensor();
        tensorBuilder29.setShape(1, 8, 144, 256);
        tensorBuilder29.setStorage(weights, 479232, 294912);
        tensorBuilder29.setParent(t29, 0);
        Tensor t30 = tensorBuilder29.build();

        TensorBuilder tensorBuilder30 = nn.tensor();
        tensorBuilder30.setShape(1, 8, 144, 256);
        tensorBuilder30.setStorage(weights, 774144, 294912);
        tensorBuilder30.setParent(t29, 8);
        Tensor t31 = tensorBuilder30.build();

        TensorBuilder tensorBuilder31 = nn.tensor();
        tensorBuilder31.setShape(1, 8, 144, 256);
        tensorBuilder31.setStorage(weights, 3354624, 294912);
        Tensor t32 = tensorBuilder31.build();

        TensorBuilder tensorBuilder32 = nn.tensor();
        tensorBuilder32.setShape(1, 4, 144, 256);
        tensorBuilder32.setStorage(weights, 3649536, 147456);
        Tensor t33 = tensorBuilder32.build();

        InputBuilder network = nn.input();
        network.setMask(mask);
        // The input op fills input_1, the tensor op1 reads.
        network.setOutput(input_1);

        network.setName("operation_INPUT.float32");
        {
            network.build();
        }

        ConvolutionBuilder op1 = nn.convolution();
        op1.setInput(input_1);
        op1.setOutput(t4);
        op1.setKernelSize(3, 3);
        // A 3x3 kernel with stride 1 and one pixel of padding on each side keeps the spatial size,
        // so 144x256 in gives 144x256 out; every convolution here uses this setup, and only pools
        // and upsamples change resolution.
        op1.setPadding(1, 1, 1, 1);
        op1.setStride(1, 1);
        // Every convolution in this graph passes activation code 1 except op27, which never calls
        // setActivation.
        op1.setActivation(1);
        // Ranges are (offset, count): 288 = 3 * 3 * 4 input * 8 output channels, the 8 biases
        // start at 288, and the next layer's weights begin at 288 + 8 = 296. Changing any layer's
        // channel counts shifts every later offset.
        op1.setWeights(0, 288);
        op1.setBias(288, 8);
        op1.setName("operation_Conv_in_0_0_M_M.float32");
        {
            op1.build();
        }

        ConvolutionBuilder op2 = nn.convolution();
        op2.setInput(t4);
        // Writing into t30, the first half of t29, lets this result feed the pool now and later
        // serve as the skip half that op26 reads.
        op2.setOutput(t30);
        op2.setKernelSize(3, 3);
        op2.setPadding(1, 1, 1, 1);
        op2.setStride(1, 1);
        op2.setActivation(1);
        op2.setWeights(296, 576);
        op2.setBias(872, 8);
        op2.setName("operation_Conv_in_0_1_M_M.float32");
        {
            op2.build();
        }

        MaxPoolBuilder op3 = nn.maxPool();
        op3.setInput(t30);
        op3.setOutput(t5);
        // A 2x2 window with stride 2 and no padding halves each dimension, 144x256 to 72x128;
        // every pooled height and width in this graph is even, down to 18x32 into 9x16.
        op3.setKernelSize(2, 2);
        op3.setPadding(0, 0, 0, 0);
        op3.setStride(2, 2);
        op3.setName("operation_MaxP_0_0.float32");
        {
            op3.build();
        }

        ConvolutionBuilder op4 = nn.convolution();
        op4.setInput(t5);
        op4.setOutput(t6);
        op4.setKernelSize(3, 3);
        op4.setPadding(1, 1, 1, 1);
        op4.setStride(1, 1);
        op4.setActivation(1);
        op4.setWeights(880, 1152);
        op4.setBias(2032, 16);
        op4.setName("operation_Conv_in_0_2_M_M.float32");
        {
            op4.build();
        }

        ConvolutionBuilder op5 = nn.convolution();
        op5.setInput(t6);
        // Writes t25, the first half of t24, which op23 reads together with op22's output.
        op5.setOutput(t25);
        op5.setKernelSize(3, 3);
        op5.setPadding(1, 1, 1, 1);
        op5.setStride(1, 1);
        op5.setActivation(1);
        op5.setWeights(2048, 2304);
        op5.setBias(4352, 16);
        op5.setName("operation_Conv_in_0_3_M_M.float32");
        {
            op5.build();
        }

        MaxPoolBuilder op6 = nn.maxPool();
        op6.setInput(t25);
        op6.setOutput(t7);
        op6.setKernelSize(2, 2);
        op6.setPadding(0, 0, 0, 0);
        op6.setStride(2, 2);
        op6.setName("operation_MaxP_0_1.float32");
        {
            op6.build();
        }

        ConvolutionBuilder op7 = nn.convolution();
        op7.setInput(t7);
        op7.setOutput(t8);
        op7.setKernelSize(3, 3);
        op7.setPadding(1, 1, 1, 1);
        op7.setStride(1, 1);
        op7.setActivation(1);
        op7.setWeights(4368, 4608);
        op7.setBias(8976, 32);
        op7.setName("operation_Conv_in_0_4_M_M.float32");
        {
            op7.build();
        }

        ConvolutionBuilder op8 = nn.convolution();
        op8.setInput(t8);
        // Writes t20, the first half of t19; it is not read again by the decoder until op20.
        op8.setOutput(t20);
        op8.setKernelSize(3, 3);
        op8.setPadding(1, 1, 1, 1);
        op8.setStride(1, 1);
        op8.setActivation(1);
        op8.setWeights(9008, 9216);
        op8.setBias(18224, 32);
        op8.setName("operation_Conv_in_0_5_M_M.float32");
        {
            op8.build();
        }

        MaxPoolBuilder op9 = nn.maxPool();
        op9.setInput(t20);
        op9.setOutput(t9);
        op9.setKernelSize(2, 2);
        op9.setPadding(0, 0, 0, 0);
        op9.setStride(2, 2);
        op9.setName("operation_MaxP_0_2.float32");
        {
            op9.build();
        }

        ConvolutionBuilder op10 = nn.convolution();
        op10.setInput(t9);
        op10.setOutput(t10);
        op10.setKernelSize(3, 3);
        op10.setPadding(1, 1, 1, 1);
        op10.setStride(1, 1);
        op10.setActivation(1);
        op10.setWeights(18256, 18432);
        op10.setBias(36688, 64);
        op10.setName("operation_Conv_in_0_6_M_M.float32");
        {
            op10.build();
        }

        ConvolutionBuilder op11 = nn.convolution();
        op11.setInput(t10);
        // At 18x32 the second convolution writes a plain tensor, not a channel half, so this
        // resolution has no skip connection.
        op11.setOutput(t11);
        op11.setKernelSize(3, 3);
        op11.setPadding(1, 1, 1, 1);
        op11.setStride(1, 1);
        op11.setActivation(1);
        op11.setWeights(36752, 36864);
        op11.setBias(73616, 64);
        op11.setName("operation_Conv_in_0_7_M_M.float32");
        {
            op11.build();
        }

        MaxPoolBuilder op12 = nn.maxPool();
        op12.setInput(t11);
        op12.setOutput(t12);
        op12.setKernelSize(2, 2);
        op12.setPadding(0, 0, 0, 0);
        op12.setStride(2, 2);
        op12.setName("operation_MaxP_0_3.float32");
        {
            op12.build();
        }

        ConvolutionBuilder op13 = nn.convolution();
        op13.setInput(t12);
        op13.setOutput(t13);
        op13.setKernelSize(3, 3);
        op13.setPadding(1, 1, 1, 1);
        op13.setStride(1, 1);
        op13.setActivation(1);
        // Widens to 96 channels at 9x16: 55296 = 9 * 64 * 96 weights.
        op13.setWeights(73680, 55296);
        op13.setBias(128976, 96);
        op13.setName("operation_Conv_inter_0_0_M_M.float32");
        {
            op13.build();
        }

        ConvolutionBuilder op14 = nn.convolution();
        op14.setInput(t13);
        op14.setOutput(t14);
        op14.setKernelSize(3, 3);
        op14.setPadding(1, 1, 1, 1);
        op14.setStride(1, 1);
        op14.setActivation(1);
        op14.setWeights(129072, 82944);
        op14.setBias(212016, 96);
        op14.setName("operation_Conv_inter_0_1_M_M.float32");
        {
            op14.build();
        }

        UpsampleBuilder op15 = nn.upsample();
        op15.setInput(t14);
        op15.setOutput(t15);
        // Scale 2 in both directions turns t14's 9x16 into t15's 18x32, still 96 channels.
        op15.setScale(2, 2);
        op15.setName("operation_UpS_0_0.float32");
        {
            op15.build();
        }

        ConvolutionBuilder op16 = nn.convolution();
        op16.setInput(t15);
        op16.setOutput(t16);
        op16.setKernelSize(3, 3);
        op16.setPadding(1, 1, 1, 1);
        op16.setStride(1, 1);
        op16.setActivation(1);
        // Narrows 96 channels back to 64: 55296 = 9 * 96 * 64.
        op16.setWeights(212112, 55296);
        op16.setBias(267408, 64);
        op16.setName("operation_Conv_out_0_0_M_M.float32");
        {
            op16.build();
        }

        ConvolutionBuilder op17 = nn.convolution();
        op17.setInput(t16);
        op17.setOutput(t17);
        op17.setKernelSize(3, 3);
        op17.setPadding(1, 1, 1, 1);
        op17.setStride(1, 1);
        op17.setActivation(1);
        op17.setWeights(267472, 36864);
        op17.setBias(304336, 64);
        op17.setName("operation_Conv_out_0_1_M_M.float32");
        {
            op17.build();
        }

        UpsampleBuilder op18 = nn.upsample();
        op18.setInput(t17);
        op18.setOutput(t18);
        op18.setScale(2, 2);
        op18.setName("operation_UpS_0_1.float32");
        {
            op18.build();
        }

        ConvolutionBuilder op19 = nn.convolution();
        op19.setInput(t18);
        // Writes the upsampled path into t21, the second half of t19, which completes that
        // concatenation.
        op19.setOutput(t21);
        op19.setKernelSize(3, 3);
        op19.setPadding(1, 1, 1, 1);
        op19.setStride(1, 1);
        op19.setActivation(1);
        op19.setWeights(304400, 18432);
        op19.setBias(322832, 32);
        op19.setName("operation_Conv_out_0_2_M_M.float32");
        {
            op19.build();
        }

        ConvolutionBuilder op20 = nn.convolution();
        // Reads all 64 channels of t19: op8's encoder output followed by op19's decoder output, so
        // t19 is complete only once both have run. The 18432 = 9 * 64 * 32 weights reflect the
        // doubled input width.
        op20.setInput(t19);
        op20.setOutput(t22);
        op20.setKernelSize(3, 3);
        op20.setPadding(1, 1, 1, 1);
        op20.setStride(1, 1);
        op20.setActivation(1);
        op20.setWeights(322864, 18432);
        op20.setBias(341296, 32);
        op20.setName("operation_Conv_out_0_3_M_M.float32");
        {
            op20.build();
        }

        UpsampleBuilder op21 = nn.upsample();
        op21.setInput(t22);
        op21.setOutput(t23);
        op21.setScale(2, 2);
        op21.setName("operation_UpS_0_2.float32");
        {
            op21.build();
        }

        ConvolutionBuilder op22 = nn.convolution();
        op22.setInput(t23);
        // Writes t26, the second half of t24, alongside op5's earlier output in t25.
        op22.setOutput(t26);
        op22.setKernelSize(3, 3);
        op22.setPadding(1, 1, 1, 1);
        op22.setStride(1, 1);
        op22.setActivation(1);
        op22.setWeights(341328, 4608);
        op22.setBias(345936, 16);
        op22.setName("operation_Conv_out_0_4_M_M.float32");
        {
            op22.build();
        }

        ConvolutionBuilder op23 = nn.convolution();
        // Reads the whole 32-channel t24: 4608 = 9 * 32 * 16.
        op23.setInput(t24);
        op23.setOutput(t27);
        op23.setKernelSize(3, 3);
        op23.setPadding(1, 1, 1, 1);
        op23.setStride(1, 1);
        op23.setActivation(1);
        op23.setWeights(345952, 4608);
        op23.setBias(350560, 16);
        op23.setName("operation_Conv_out_0_5_M_M.float32");
        {
            op23.build();
        }

        UpsampleBuilder op24 = nn.upsample();
        op24.setInput(t27);
        op24.setOutput(t28);
        op24.setScale(2, 2);
        op24.setName("operation_UpS_0_3.float32");
        {
            op24.build();
        }

        ConvolutionBuilder op25 = nn.convolution();
        op25.setInput(t28);
        // Writes t31, the second half of t29, next to op2's full-resolution output in t30.
        op25.setOutput(t31);
        op25.setKernelSize(3, 3);
        op25.setPadding(1, 1, 1, 1);
        op25.setStride(1, 1);
        op25.setActivation(1);
        op25.setWeights(350576, 1152);
        op25.setBias(351728, 8);
        op25.setName("operation_Conv_out_0_6_M_M.float32");
        {
            op25.build();
        }

        ConvolutionBuilder op26 = nn.convolution();
        // Reads the 16-channel t29 and narrows it to 8: 1152 = 9 * 16 * 8.
        op26.setInput(t29);
        op26.setOutput(t32);
        op26.setKernelSize(3, 3);
        op26.setPadding(1, 1, 1, 1);
        op26.setStride(1, 1);
        op26.setActivation(1);
        op26.setWeights(351736, 1152);
        op26.setBias(352888, 8);
        op26.setName("operation_Conv_out_0_7_M_M.float32");
        {
            op26.build();
        }

        ConvolutionBuilder op27 = nn.convolution();
        op27.setInput(t32);
        op27.setOutput(t33);
        op27.setKernelSize(3, 3);
        op27.setPadding(1, 1, 1, 1);
        op27.setStride(1, 1);
        // 288 = 9 * 8 * 4 weights map 8 channels to the 4 of t33; this bias range ends the
        // parameter layout at 353184 + 4 = 353188.
        op27.setWeights(352896, 288);
        op27.setBias(353184, 4);
        op27.setName("operation_pre_output.float32");
        {
            op27.build();
        }


        OutputBuilder op28 = nn.output();
        op28.setInput(t33);
        // The output reads the four-channel t33 and targets mask, passing 0 as the second
        // argument; mask was declared with a single 144x256 channel.
        op28.setOutput(mask, 0);
        op28.setName("operation_OUTPUT.float32");
        {
            op28.build();
        }
    }

    /**
     * Matches the last dimension of input_1's shape.
     */
    public int getInputSizeX() {
        return 256;
    }

    /**
     * Matches the height dimension of input_1's shape.
     */
    public int getInputSizeY() {
        return 144;
    }


    /**
     * A fixed 1, not derived from path or from the tensors built in the constructor.
     */
    public int getMaskChannel() {
        return 1;
    }
}
